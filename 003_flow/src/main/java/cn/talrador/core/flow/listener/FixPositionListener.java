/*
 * Task listener that assigns the task to the literal text of its positionName field, which
 * Flowable injects as a fixed value from the listener's field settings in the process definition.
 */
package cn.talrador.core.flow.listener;

import org.flowable.engine.delegate.TaskListener;
import org.flowable.engine.impl.el.FixedValue;
import org.flowable.task.service.delegate.DelegateTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("FixPositionListener")
public class FixPositionListener implements TaskListener {

    private static final Logger log = LoggerFactory.getLogger(FixPositionListener.class);

    private FixedValue positionName;

    private FixedValue orgName;

    @Override
    public void notify(DelegateTask delegateTask) {
        // If positionName is not configured for the listener, the field stays null and this line
        // throws a NullPointerException.
        delegateTask.setAssignee(positionName.getExpressionText());
    }
}

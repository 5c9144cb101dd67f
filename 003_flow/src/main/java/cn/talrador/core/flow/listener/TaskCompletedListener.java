/*
 * Execution listener that builds a COMPLETED FlowEvent from the execution's businessKey, category,
 * process instance id and variables. It then hands the event to the optional CallbackHandler,
 * together with the endpoint read from the callback data object. Without a CallbackHandler bean,
 * the event is built but not sent.
 */
package cn.talrador.core.flow.listener;

import cn.talrador.core.flow.ApprovalActions;
import cn.talrador.core.flow.bean.FlowEvent;
import cn.talrador.core.flow.config.CallbackHandler;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.flowable.engine.runtime.DataObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程完成事件
 *
 */
@Component("TaskCompletedListener")
public class TaskCompletedListener implements ExecutionListener {

    private static final Logger log = LoggerFactory.getLogger(TaskCompletedListener.class);

    @Autowired
    RuntimeService runtimeService;

    /**
     * Optional injection: if no CallbackHandler bean exists, this stays null and no callback is
     * made.
     */
    @Autowired(required = false)
    CallbackHandler callbackHandler;

    @Override
    public void notify(DelegateExecution execution) {
        FlowEvent event = new FlowEvent();
        // The businessKey and category variables must both be set; a missing one makes toString
        // throw NullPointerException.
        event.setBusinessKey(execution.getVariable("businessKey").toString());
        event.setCategory(execution.getVariable("category").toString());
        event.setEventType(ApprovalActions.COMPLETED);
        event.setProcessInstanceId(execution.getProcessInstanceId());
        event.setForm(execution.getVariables());

        DataObject callbackEndpoint = runtimeService.getDataObject(execution.getId(), "callback");

        if (null != callbackHandler) {
            // The callback data object must hold a non-null value here, since it is converted to
            // the endpoint string.
            callbackHandler.call(callbackEndpoint.getValue().toString(), event);
        }
    }
}

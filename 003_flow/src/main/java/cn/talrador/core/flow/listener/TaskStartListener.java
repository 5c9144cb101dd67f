/*
 * Execution listener that reports the start of the first task as a START FlowEvent. It fills the
 * event with the businessKey, category, process instance id and variables, then sends it through
 * the optional CallbackHandler. The target endpoint comes from the callback data object.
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
 * 第一个任务开始事件
 *
 */
@Component("TaskStartListener")
public class TaskStartListener implements ExecutionListener {

    private static final Logger log = LoggerFactory.getLogger(TaskStartListener.class);

    /**
     * Not required, so the application starts without a handler and events are then dropped.
     */
    @Autowired(required = false)
    CallbackHandler callbackHandler;

    @Autowired
    RuntimeService runtimeService;

    @Override
    public void notify(DelegateExecution execution) {
        FlowEvent event = new FlowEvent();
        // Fails with NullPointerException if businessKey is unset; category below has the same
        // requirement.
        event.setBusinessKey(execution.getVariable("businessKey").toString());
        event.setCategory(execution.getVariable("category").toString());
        event.setEventType(ApprovalActions.START);
        event.setProcessInstanceId(execution.getProcessInstanceId());
        // The form receives the whole variable map, so businessKey and category also appear inside
        // it.
        event.setForm(execution.getVariables());

        DataObject callbackEndpoint = runtimeService.getDataObject(execution.getId(), "callback");

        if (null != callbackHandler) {
            // The callback data object's value is stringified as the endpoint, so it must be
            // non-null whenever a handler is present.
            callbackHandler.call(callbackEndpoint.getValue().toString(), event);
        }
    }
}

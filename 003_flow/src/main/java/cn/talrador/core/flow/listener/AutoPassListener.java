/*
 * Task listener that completes a task as soon as it fires if the task has no action variable, so
 * the process moves on to the next node without waiting for a user.
 */
package cn.talrador.core.flow.listener;

import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.TaskListener;
import org.flowable.engine.impl.el.FixedValue;
import org.flowable.task.service.delegate.DelegateTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 自动走到下一个节点
 * <p>
 * 如果task没有action变量, 则直接complete，走到下一个节点
 *
 */
@Component("AutoPassListener")
public class AutoPassListener implements TaskListener {

    private static final Logger log = LoggerFactory.getLogger(AutoPassListener.class);

    private FixedValue role;

    @Autowired
    private TaskService taskService;

    @Override
    public void notify(DelegateTask delegateTask) {
        // An action variable explicitly set to null counts as absent, so such a task is completed
        // too.
        if (delegateTask.getVariable("action") == null) {
            String taskId = delegateTask.getId();
            // Completes through the injected TaskService by task id, passing no variables.
            taskService.complete(taskId);
        }
    }
}

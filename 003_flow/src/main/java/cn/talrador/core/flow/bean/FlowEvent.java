/*
 * Data a CallbackHandler receives for one flow step; eventType names the step, such as START or
 * COMPLETED.
 */
package cn.talrador.core.flow.bean;

import cn.talrador.core.flow.ApprovalActions;

import java.util.Map;

import lombok.Data;

/**
 * 流程事件, handed to the CallbackHandler.
 */
@Data
public class FlowEvent {
    /**
     * The caller's key without the category prefix, for example k1 rather than leave-k1.
     */
    private String businessKey;
    private String category;
    private ApprovalActions eventType;
    private String processInstanceId;
    private Map<String, Object> form;
    private String userName;
    private String userComment;
}

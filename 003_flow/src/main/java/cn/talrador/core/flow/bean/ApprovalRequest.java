package cn.talrador.core.flow.bean;

import cn.talrador.core.flow.ApprovalActions;

import java.util.Map;

import lombok.Data;

/**
 * 审批请求: the approver's decision, comment and form.
 */
@Data
public class ApprovalRequest {
    private ApprovalActions action;
    private String comment;
    private Map<String, Object> form;
}

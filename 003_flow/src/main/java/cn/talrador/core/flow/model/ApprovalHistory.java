/*
 * A Lombok data row; action holds the Chinese text of an ApprovalActions value, such as 同意 for
 * APPROVE.
 */
package cn.talrador.core.flow.model;

import lombok.Data;

/**
 * 审批历史, one row of flow_approval_history.
 */
@Data
public class ApprovalHistory {
    private String businessId;
    private String category;
    private String processId;
    private String taskId;
    private String action;
    private String comment;
    private String approvalUserId;
}

package cn.talrador.core.flow;

/**
 * 审批动作: the approver's decision and the flow's own events; getName is the history text.
 */
public enum ApprovalActions {
    CREATE("提交"),
    START("开始"),
    APPROVE("同意"),
    REJECT("驳回"),
    COMPLETED("完成"),
    TERMINATION("终止");

    private final String name;

    ApprovalActions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

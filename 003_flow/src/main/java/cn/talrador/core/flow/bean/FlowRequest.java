package cn.talrador.core.flow.bean;

import java.util.Map;

import lombok.Data;

/**
 * 流程请求: the category names the process in mapping.json.
 */
@Data
public class FlowRequest {
    private String category;
    private String businessKey;
    private Map<String, Object> form;
}

package cn.talrador.core.flow.bean;

import lombok.Data;

/**
 * One category of mapping.json: the process (bpmn20/processName.bpmn20.xml) it starts.
 */
@Data
public class FlowConfig {
    private String processName;
}

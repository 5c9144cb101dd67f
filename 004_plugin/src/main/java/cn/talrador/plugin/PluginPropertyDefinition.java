package cn.talrador.plugin;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Built with PluginPropertyDefinition.of(), and its setters return this for chaining.
 */
@Data(staticConstructor = "of")
@Accessors(chain = true)
public class PluginPropertyDefinition {
    private String key;
    private String label;
    private String desc;
    private List<String> items;
}

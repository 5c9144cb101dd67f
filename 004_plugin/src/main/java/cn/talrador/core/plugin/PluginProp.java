package cn.talrador.core.plugin;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from talrador.plugin.* properties.
 */
@ConfigurationProperties("talrador.plugin")
public class PluginProp {
}

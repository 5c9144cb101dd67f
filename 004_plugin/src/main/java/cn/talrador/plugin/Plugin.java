package cn.talrador.plugin;

/**
 * A plugin, found through ServiceLoader under META-INF/services/cn.talrador.plugin.Plugin.
 */
public interface Plugin {

    String getPluginName();

    PluginType getPluginType();
}

/*
 * Names the two kinds a Plugin reports through getPluginType: INPUT and OUTPUT.
 */
package cn.talrador.plugin;

/**
 * 插件类型
 */
public enum PluginType {
    INPUT,
    OUTPUT
}

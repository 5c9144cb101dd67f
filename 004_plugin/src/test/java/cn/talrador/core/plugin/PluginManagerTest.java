/*
 * Boots a context with @EnablePluginSupport and checks what PluginManager reports for the plugin
 * classes here. Plugins are listed by type, and a plugin's property definitions merge its own
 * @PluginProperties with those of its superclass. Where both declare the same key, the subclass's
 * version is expected to win.
 */
package cn.talrador.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.talrador.plugin.Plugin;
import cn.talrador.plugin.PluginProperties;
import cn.talrador.plugin.PluginProperty;
import cn.talrador.plugin.PluginPropertyDefinition;
import cn.talrador.plugin.PluginType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;

@SpringBootTest(classes = PluginManagerTest.App.class)
class PluginManagerTest {

    @Configuration
    @EnablePluginSupport
    static class App {
    }

    /**
     * An abstract base; its path and charset properties reach CsvInput, and it is not listed as a
     * plugin name itself.
     */
    @PluginProperties({@PluginProperty(value = "path", label = "路径"), @PluginProperty(value = "charset", items = {"UTF-8", "GBK"})})
    public static abstract class FileInput implements Plugin {
    }

    /**
     * Redeclares path; the test expects this label and desc to replace FileInput's 路径.
     */
    @PluginProperties(@PluginProperty(value = "path", label = "CSV路径", desc = "csv"))
    public static class CsvInput extends FileInput {
        public String getPluginName() {
            return "csv";
        }

        public PluginType getPluginType() {
            return PluginType.INPUT;
        }
    }

    @Autowired
    PluginManager pluginManager;

    @Test
    void namesByTypeAndMergedDefinitions() throws Exception {
        assertEquals(List.of("csv"), pluginManager.getPluginNames(PluginType.INPUT));
        assertEquals(List.of(), pluginManager.getPluginNames(PluginType.OUTPUT));
        List<PluginPropertyDefinition> defs = pluginManager.getPropertyDef("csv");
        // charset comes from FileInput with its items, and path carries CsvInput's texts; the test
        // fixes this key order.
        assertEquals(List.of("charset", "path"), defs.stream().map(PluginPropertyDefinition::getKey).collect(Collectors.toList()));
        assertEquals(List.of("UTF-8", "GBK"), defs.get(0).getItems());
        assertEquals("CSV路径", defs.get(1).getLabel());
        assertEquals("csv", defs.get(1).getDesc());
        // A name that matches no plugin throws rather than returning an empty list.
        assertThrows(RuntimeException.class, () -> pluginManager.getPropertyDef("none"));
    }
}

/*
 * Discovers Plugin implementations once, at construction, through java.util.ServiceLoader and
 * caches them by plugin name. Callers list names by plugin type or request a plugin's property
 * definitions. Those definitions come from the PluginProperties annotations on the plugin's direct
 * superclass and on its own class, with class entries replacing superclass entries that share a
 * key. The resulting list is cached per name.
 */
package cn.talrador.core.plugin;

import cn.talrador.plugin.Plugin;
import cn.talrador.plugin.PluginProperties;
import cn.talrador.plugin.PluginProperty;
import cn.talrador.plugin.PluginPropertyDefinition;
import cn.talrador.plugin.PluginType;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

public class PluginManager {

    /**
     * Keyed by getPluginName(), so a later provider with the same name replaces an earlier one
     * during load().
     */
    private final ConcurrentMap<String, Plugin> pluginCache = Maps.newConcurrentMap();

    private final ConcurrentMap<String, List<PluginPropertyDefinition>> propCache = Maps.newConcurrentMap();

    private final ApplicationContext applicationContext;

    public PluginManager(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        load();
    }

    public List<String> getPluginNames(PluginType type) {
        // Scans every cached plugin, so the order of names follows the concurrent map's iteration
        // rather than discovery order.
        return pluginCache.values().stream().filter(p -> p.getPluginType().equals(type)).map(p -> p.getPluginName()).collect(Collectors.toList());
    }

    public List<PluginPropertyDefinition> getPropertyDef(String name) throws Exception {
        assetPluginExist(name);
        Plugin plugin = this.pluginCache.get(name);
        return getPropertyDef(plugin);
    }

    private List<PluginPropertyDefinition> getPropertyDef(Plugin source) throws Exception {
        // Built once per plugin name; every later call returns the same cached list instance.
        if(!this.propCache.containsKey(source.getPluginName())){
            List<PluginPropertyDefinition> properties = Lists.newArrayList();
            // Requires the direct superclass to carry PluginProperties, because getAnnotation
            // returns null when it is absent.
            PluginProperties superPropertiesAnn = source.getClass().getSuperclass().getAnnotation(PluginProperties.class);
            Arrays.stream(superPropertiesAnn.value()).forEach(dsp->{
                properties.add(getProperty(dsp));
            });
            PluginProperties propertiesAnn = source.getClass().getAnnotation(PluginProperties.class);
            Arrays.stream(propertiesAnn.value()).forEach(dsp->{
                //属性覆盖
                Optional<PluginPropertyDefinition> existFlag = properties
                        .stream().filter((p)->{
                            return p.getKey().equals(dsp.value());
                        }).findFirst();
                // For example, superclass keys [host, port] plus a class key port give [host,
                // port], with the class's port definition now at the end.
                if(existFlag.isPresent()){
                    properties.remove(existFlag.get());
                }
                properties.add(getProperty(dsp));
            });
            this.propCache.put(source.getPluginName(), properties);
        }
        return this.propCache.get(source.getPluginName());

    }

    private PluginPropertyDefinition getProperty(PluginProperty dsp){
        PluginPropertyDefinition vo = PluginPropertyDefinition.of()
                .setKey(dsp.value())
                .setLabel(dsp.label())
                .setDesc(dsp.desc())
                .setItems(Arrays.asList(dsp.items().clone()));
        return vo;
    }

    private void load() {
        // Guards against reloading; because load() runs only from the constructor, the cache is
        // always empty at this point.
        if(pluginCache.size() == 0) {
            ServiceLoader<Plugin> providers = ServiceLoader.load(Plugin.class);
            for(Iterator<Plugin> it = providers.iterator(); it.hasNext(); ) {
                Plugin pluginDef = it.next();
                this.pluginCache.put(pluginDef.getPluginName(),pluginDef);
            }
        }
    }

    private void assetPluginExist(String name) {
        // Thrown before any cache lookup, so the private getPropertyDef never receives a null
        // plugin.
        if(!pluginCache.containsKey(name)) throw new RuntimeException("插件不存在");
    }
}

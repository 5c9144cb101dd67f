/*
 * Spring configuration that receives the application context through ApplicationContextAware and
 * hands it to the single PluginManager bean it exposes.
 */
package cn.talrador.core.plugin;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginConfigurer implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Bean
    public PluginManager pluginManager() {
        // Relies on setApplicationContext having run first, since Spring calls it before using
        // this configuration's bean methods; the manager discovers plugins in its constructor.
        PluginManager pm = new PluginManager(applicationContext);
        return pm;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}

/*
 * Marker annotation for a configuration type: it imports PluginConfigurer, which registers a
 * PluginManager bean, and enables binding of PluginProp configuration properties.
 */
package cn.talrador.core.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({PluginConfigurer.class})
@EnableConfigurationProperties(PluginProp.class)
public @interface EnablePluginSupport {

}

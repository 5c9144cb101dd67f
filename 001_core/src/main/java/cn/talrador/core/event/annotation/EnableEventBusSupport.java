/*
 * Put on a configuration class to import EventBusConfig, registering the Kryo-based converter so
 * stream messages of MIME type application/biz-event can be read and written as events.
 */
package cn.talrador.core.event.annotation;

import cn.talrador.core.event.config.EventBusConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = { EventBusConfig.class })
public @interface EnableEventBusSupport {
}

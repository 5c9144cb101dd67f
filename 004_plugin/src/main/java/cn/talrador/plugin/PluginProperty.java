package cn.talrador.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One property of a plugin: its key, label, description and choices.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginProperty {
    String value();

    String label() default "";

    String desc() default "";

    String[] items() default {};
}

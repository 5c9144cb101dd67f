package cn.talrador.core.security.annotation;

import cn.talrador.core.security.SecurityConfigurer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Makes the OAuth2 token store JWT, RS256 with the keys of talrador.jwt.*.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(SecurityConfigurer.class)
public @interface EnableJwtTokenStore {
}

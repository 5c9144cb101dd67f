/*
 * Meta-annotation that sets up an OAuth2 authorization server in one step. It imports the server
 * type, server configuration, security and resource adapters, along with the login controller. It
 * also enables Spring's authorization server, resource server and discovery client support, and
 * applies the project's Application and EnableJwtTokenStore annotations.
 */
package cn.talrador.core.authorization.oauth2.annotation;

import cn.talrador.core.Application;
import cn.talrador.core.authorization.autoconfigure.config.AbstractSecurityConfigurer;
import cn.talrador.core.authorization.autoconfigure.config.AuthorizationServerConfigAdapter;
import cn.talrador.core.authorization.autoconfigure.config.AuthorizationServerConfigurerResourceAdapter;
import cn.talrador.core.authorization.autoconfigure.config.ServerTypeConfigurer;
import cn.talrador.core.authorization.oauth2.controller.AuthenticationController;
import cn.talrador.core.security.SecurityConfigurer;
import cn.talrador.core.security.annotation.EnableJwtTokenStore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Import;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({
	// AuthenticationController is imported directly, so its endpoints are registered even without
	// component scanning of its package.
	ServerTypeConfigurer.class,AuthorizationServerConfigAdapter.class,
	AbstractSecurityConfigurer.class,AuthenticationController.class,AuthorizationServerConfigurerResourceAdapter.class,SecurityConfigurer.class
})
@org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer
@EnableResourceServer
@Application
@EnableJwtTokenStore
@EnableDiscoveryClient
public @interface EnableAuthorizationServer {

}

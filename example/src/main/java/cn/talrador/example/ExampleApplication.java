package cn.talrador.example;

import cn.talrador.core.authorization.oauth2.annotation.EnableAuthorizationServer;
import cn.talrador.core.event.annotation.EnableEventBusSupport;
import cn.talrador.core.plugin.EnablePluginSupport;

import org.springframework.boot.SpringApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * The example application: the authorization server, the approval flows, the event bus and the
 * plugins in one process.
 */
@EnableAuthorizationServer
@EnableEventBusSupport
@EnablePluginSupport
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * alice requests, manager approves (the BPMN's positionName).
     */
    @Bean
    public UserDetailsService userDetailsService() {
        return new InMemoryUserDetailsManager(
                User.withUsername("alice").password("{noop}123456").roles("USER").build(),
                User.withUsername("manager").password("{noop}123456").roles("USER", "MANAGER").build());
    }
}

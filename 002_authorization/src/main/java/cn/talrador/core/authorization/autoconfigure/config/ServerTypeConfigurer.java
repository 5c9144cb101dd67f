/*
 * Registers an AuthenticationServerTypeHolder as the ServerTypeHolder bean, marking this module as
 * the OAuthServerTypes.AS server type.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import cn.talrador.core.security.constant.ServerTypeHolder;

import org.springframework.context.annotation.Bean;

public class ServerTypeConfigurer {

    @Bean
    ServerTypeHolder serverTypeHolder() {
        return new AuthenticationServerTypeHolder();
    }
}

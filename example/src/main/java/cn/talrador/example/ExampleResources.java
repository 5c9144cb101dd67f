package cn.talrador.example;

import cn.talrador.core.authorization.oauth2.controller.ClientRoutePathResolver;
import cn.talrador.core.flow.config.CallbackHandler;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.stereotype.Component;

/**
 * Puts /flow/** behind bearer tokens, beside the /auth/** of the authorization server.
 */
@Configuration
public class ExampleResources extends ResourceServerConfigurerAdapter {

    @Override
    public void configure(HttpSecurity http) throws Exception {
        http.requestMatchers().antMatchers("/flow/**");
    }

    /**
     * A client's paths: one per authority, e.g. /web/user for ROLE_USER.
     */
    @Component
    public static class RoutePaths implements ClientRoutePathResolver {
        @Override
        public List<String> getRoutePaths(List<String> authorities, String clientId) {
            // Only a leading ROLE_ is stripped before lowercasing; for client web, ROLE_USER and
            // ROLE_MANAGER give /web/user and /web/manager, and ADMIN gives /web/admin.
            return authorities.stream().map(a -> "/" + clientId + "/" + a.replaceFirst("^ROLE_", "").toLowerCase()).collect(Collectors.toList());
        }
    }

    /**
     * Logs each flow event with the process's callback endpoint.
     */
    @Component
    public static class LoggingCallback implements CallbackHandler {
        private static final Logger log = LoggerFactory.getLogger(LoggingCallback.class);

        @Override
        public void call(String endpoint) {
            log.info("流程回调[{}]", endpoint);
        }

        @Override
        public void call(String endpoint, Object data) {
            // data is logged through its toString; for a FlowEvent, Lombok's @Data prints every
            // field.
            log.info("流程回调[{}]: {}", endpoint, data);
        }
    }
}

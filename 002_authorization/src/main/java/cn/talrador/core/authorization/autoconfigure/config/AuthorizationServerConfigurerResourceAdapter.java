package cn.talrador.core.authorization.autoconfigure.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;

@Configuration
@SuppressWarnings("Duplicates")
public class AuthorizationServerConfigurerResourceAdapter extends ResourceServerConfigurerAdapter {

    /**
     * Falls back to "oauth" when spring.application.name is not set.
     */
    @Value(value = "${spring.application.name:oauth}")
    private String appName;

    @Override
    public void configure(ResourceServerSecurityConfigurer resources)
            throws Exception {
        // Spring OAuth2 checks this id against the resource ids granted to an incoming token.
        resources.resourceId(appName);
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        http.requestMatchers()
                .antMatchers("/auth/**")
                .and()
                .authorizeRequests()
                .anyRequest().authenticated();
    }
}

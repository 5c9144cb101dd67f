/*
 * Sets up web security for the login and OAuth endpoints. One filter chain covers only the OAuth,
 * login, logout, SMS-login and verify-login paths, lets those through and requires authentication
 * for anything else it matches. Both custom login filters share the authentication manager that
 * the class also exposes as a bean. A success handler is built only when a default client id and
 * scope are configured, and sends users on to the authorization endpoint after login. SMS login is
 * wired in only when an SmsProcesssor bean is present.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import cn.talrador.core.authorization.sms.SmsCodeAuthenticationFilter;
import cn.talrador.core.authorization.sms.SmsCodeAuthenticationProvider;
import cn.talrador.core.authorization.sms.SmsProcesssor;
import cn.talrador.core.authorization.verifycode.VerifyCodeAuthenticationFilter;

import com.google.common.base.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;

@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class AbstractSecurityConfigurer extends WebSecurityConfigurerAdapter {

    @Value("${management.endpoints.web.base-path:/actuator}")
    private String healthEndpoint;
    @Autowired
    private UserDetailsService userDetailsService;
    @Autowired
    private ClientDetailsService clientDetailsService;
    /**
     * Optional: when no SmsProcesssor bean exists this stays null and SMS login is not configured.
     */
    @Autowired(required = false)
    private SmsProcesssor smsProcesssor;
    /**
     * Both properties default to an empty string, which leaves the redirect handler unset.
     */
    @Value("${talrador.oauth.server.redirect.client-id:}")
    private String clientName;
    @Value("${talrador.oauth.server.redirect.client-scope:}")
    private String clientScope;

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // requestMatchers limits this chain to the listed paths, so requests outside them are not
        // handled here. withHttpOnlyFalse keeps the CSRF token in a cookie without the HttpOnly
        // flag, so page scripts can read it.
        http.requestMatchers().antMatchers("/oauth/**", "/login/**", "/logout/**", "/sms/login/**", "/verify/login/**")
                .and()
                .authorizeRequests().antMatchers(healthEndpoint + "/**").permitAll()
                .antMatchers("/sms/code/**").permitAll()
                .antMatchers("/sms/login/**").permitAll()
                .antMatchers("/verify/login/**").permitAll()
                .antMatchers("/verifyCode").permitAll()
                .antMatchers("/login/**").permitAll()
                .antMatchers("/oauth/**").permitAll()
                .anyRequest().authenticated()
                .and().formLogin().loginPage("/login").permitAll()
                .and().cors().disable()
                .csrf().csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse());

        // Obtained once and shared by both login filters, so they authenticate through the same
        // manager that holds the SMS provider registered below.
        AuthenticationManager authenticationManager = authenticationManagerBean();

        RedirectDefaultTargetClientHandler redirectDefaultTargetClientHandler = null;

        // Both values must be non-empty; if either is missing the filters keep their default
        // success handling.
        if (!Strings.isNullOrEmpty(clientName) && !Strings.isNullOrEmpty(clientScope))
            redirectDefaultTargetClientHandler = new RedirectDefaultTargetClientHandler(clientDetailsService, clientName, clientScope);

        if (smsProcesssor != null) {

            SmsCodeAuthenticationFilter smsCodeAuthenticationFilter = new SmsCodeAuthenticationFilter();
            smsCodeAuthenticationFilter.setAuthenticationManager(authenticationManager);
            if (redirectDefaultTargetClientHandler != null)
                smsCodeAuthenticationFilter.setAuthenticationSuccessHandler(redirectDefaultTargetClientHandler);

            SmsCodeAuthenticationProvider smsCodeAuthenticationProvider = new SmsCodeAuthenticationProvider();
            smsCodeAuthenticationProvider.setSmsProcesssor(smsProcesssor);

            // The provider is registered on the chain, and the filter runs right after
            // BasicAuthenticationFilter.
            http.authenticationProvider(smsCodeAuthenticationProvider).addFilterAfter(smsCodeAuthenticationFilter, BasicAuthenticationFilter.class);
        }

        VerifyCodeAuthenticationFilter verifyCodeAuthenticationFilter = new VerifyCodeAuthenticationFilter();
        verifyCodeAuthenticationFilter.setAuthenticationManager(authenticationManager);
        if (redirectDefaultTargetClientHandler != null) {
            verifyCodeAuthenticationFilter.setAuthenticationSuccessHandler(redirectDefaultTargetClientHandler);
            // The failure handler is set only together with the success handler, and it redirects
            // to /login?error.
            verifyCodeAuthenticationFilter.setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler("/login?error"));
        }
        // Takes the slot of UsernamePasswordAuthenticationFilter in the filter order.
        http.addFilterAt(verifyCodeAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
    }

    @Override
    public void configure(WebSecurity web) throws Exception {
        // These static paths skip Spring Security entirely: no filters, CSRF checks or
        // authentication apply to them.
        web.ignoring().antMatchers("/assets/**",
                "/css/**",
                "/js/**",
                "/plugins/**",
                "/favicon.ico",
                "/img/**",
                "/crossbrowserjs/**");
    }

    /**
     * Publishes the adapter's manager as a Spring bean, so other components can inject the same
     * manager the login filters use.
     */
    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }
}

/*
 * Configures the OAuth2 authorization server. Clients are read through one
 * JdbcClientDetailsService over the DataSource, created on first use. The client configurer, the
 * token services and each extra granter all share that instance. The endpoint setup builds
 * DefaultTokenServices from the shared TokenStore and JWT converter, using the refresh and
 * lifetime settings of AuthenticationServerProperties. It then appends the exchange granter to the
 * standard grants, plus the weixin and weixinapp granters when their processor beans exist.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import cn.talrador.core.authorization.code.CodeService;
import cn.talrador.core.authorization.exchange.ExchangeTokenGranter;
import cn.talrador.core.authorization.wx.WxProcesssor;
import cn.talrador.core.authorization.wx.WxTokenGranter;
import cn.talrador.core.authorization.wx.WxappProcesssor;
import cn.talrador.core.authorization.wx.WxappTokenGranter;

import com.google.common.collect.Lists;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.userdetails.UserDetailsByNameServiceWrapper;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.CompositeTokenGranter;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenGranter;
import org.springframework.security.oauth2.provider.client.JdbcClientDetailsService;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;

/**
 * Joins the authorization server: clients from the DataSource, JWT tokens, the code store of the
 * CodeService bean and the extra grants (exchange, weixin, weixinapp).
 */
@Configuration
@EnableConfigurationProperties(AuthenticationServerProperties.class)
public class AuthorizationServerConfigAdapter extends AuthorizationServerConfigurerAdapter {

    @Autowired
    private DataSource dataSource;
    @Autowired
    private TokenStore tokenStore;
    @Autowired
    private JwtAccessTokenConverter jwtAccessTokenConverter;
    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private UserDetailsService userDetailsService;
    @Autowired
    private CodeService codeService;
    @Autowired
    private AuthenticationServerProperties properties;
    /**
     * Optional: with no WxProcesssor bean, the weixin granter is not added.
     */
    @Autowired(required = false)
    private WxProcesssor wxProcesssor;
    /**
     * Optional: with no WxappProcesssor bean, the weixinapp granter is not added.
     */
    @Autowired(required = false)
    private WxappProcesssor wxappProcesssor;

    /**
     * Filled lazily by getClientDetailsService, so every caller shares one instance.
     */
    private JdbcClientDetailsService clientDetailsService;

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {
        // 允许客户端以表单参数认证
        security.allowFormAuthenticationForClients();
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // The same instance the token services and granters receive, so clients come from one
        // source.
        clients.withClientDetails(getClientDetailsService());
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
        // Built here, not left to the endpoints configurer, so the same instance can also be
        // handed to the extra granters below.
        DefaultTokenServices tokenServices = new DefaultTokenServices();
        tokenServices.setTokenStore(tokenStore);
        // With the JWT converter as enhancer, each issued token is turned into a signed JWT.
        tokenServices.setTokenEnhancer(jwtAccessTokenConverter);
        tokenServices.setClientDetailsService(getClientDetailsService());
        // Refresh support, refresh token reuse and both lifetimes come from
        // AuthenticationServerProperties.
        tokenServices.setSupportRefreshToken(properties.isSupportRefreshToken());
        tokenServices.setReuseRefreshToken(properties.isReuseRefreshToken());
        tokenServices.setAccessTokenValiditySeconds(properties.getAccessTokenValiditySeconds());
        tokenServices.setRefreshTokenValiditySeconds(properties.getRefreshTokenValiditySeconds());
        // 刷新令牌时按用户名重新加载用户
        PreAuthenticatedAuthenticationProvider provider = new PreAuthenticatedAuthenticationProvider();
        // The wrapper looks the user up by the name inside the pre-authenticated authentication. A
        // refreshed token therefore carries what the UserDetailsService returns at refresh time.
        provider.setPreAuthenticatedUserDetailsService(new UserDetailsByNameServiceWrapper<>(userDetailsService));
        tokenServices.setAuthenticationManager(new ProviderManager(provider));

        // The authentication manager serves the password grant, and the CodeService bean decides
        // where authorization codes are kept.
        endpoints.tokenStore(tokenStore)
                .accessTokenConverter(jwtAccessTokenConverter)
                .authenticationManager(authenticationManager)
                .authorizationCodeServices(codeService.getCodeService())
                .tokenServices(tokenServices);

        // Read only after the configuration above, because the standard granters are built from it
        // when first requested.
        OAuth2RequestFactory requestFactory = endpoints.getOAuth2RequestFactory();
        // Copied into a new list so more granters can be appended. CompositeTokenGranter tries
        // them in order and returns the first non-null token, so the standard grants go first.
        List<TokenGranter> granters = Lists.newArrayList(endpoints.getTokenGranter());
        // Each extra granter is handed the same tokenServices, client details and request factory
        // as the standard grants.
        granters.add(new ExchangeTokenGranter(tokenStore, userDetailsService, tokenServices, getClientDetailsService(), requestFactory));
        if (wxProcesssor != null)
            granters.add(new WxTokenGranter(wxProcesssor, tokenServices, getClientDetailsService(), requestFactory));
        if (wxappProcesssor != null)
            granters.add(new WxappTokenGranter(wxappProcesssor, tokenServices, getClientDetailsService(), requestFactory));
        // Replaces the endpoint granter, so only the grant types in this list are accepted.
        endpoints.tokenGranter(new CompositeTokenGranter(granters));
    }

    /**
     * Returns the one shared instance, creating it from dataSource on the first call.
     */
    private JdbcClientDetailsService getClientDetailsService() {
        if (clientDetailsService == null)
            clientDetailsService = new JdbcClientDetailsService(dataSource);
        return clientDetailsService;
    }
}

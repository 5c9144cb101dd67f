/*
 * Exchanges a code obtained by a WeChat mini program for an access token of this server under the
 * "weixinapp" grant type. Spring's AbstractTokenGranter matches the grant type and checks the
 * client before calling getOAuth2Authentication. That method asks the WxappProcesssor for the
 * client's app id and secret, turns the code into a WxToken, and maps it to local user details.
 * The result goes to the token services to issue the token.
 */
package cn.talrador.core.authorization.wx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AbstractTokenGranter;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;

/**
 * 说明：
 * grantType大部分为固定字符串，该字符串通常作为URI的一部分,可用于资源的访问路由
 * authorizedGrantTypes此处与Client关联，实际dao.loadClientByClientId返回的ClientDetails填充
 * 
 * 所以authorizedGrantTypes与此处grantType需要匹配，只有authorizedGrantTypes包含grantType时，
 * 客户端才有权限获取TOKEN
 */
public class WxappTokenGranter extends AbstractTokenGranter {

    /**
     * The request's grant_type must equal this value, and the client's authorized grant types must
     * include it.
     */
    private static final String GRANT_TYPE = "weixinapp"; // 鉴权类型,跳转参数
    /**
     * Handles every step of the exchange: the app credentials, the call that resolves the code,
     * and the user mapping.
     */
    private final WxappProcesssor wxappProcesssor;//依赖第三方实现的接口

    public WxappTokenGranter(WxappProcesssor wxappProcesssor, AuthorizationServerTokenServices tokenServices,
                             ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory) {
        this(wxappProcesssor, tokenServices, clientDetailsService, requestFactory, GRANT_TYPE);
    }

    /**
     * A subclass can pass its own grant type and keep this flow.
     */
    protected WxappTokenGranter(
    		WxappProcesssor wxappProcesssor, AuthorizationServerTokenServices tokenServices,
            ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory, String grantType) {
        super(tokenServices, clientDetailsService, requestFactory, grantType);
        this.wxappProcesssor = wxappProcesssor;
    }

    @Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        
    	//获取请求的参数
        Map<String, String> parameters = new LinkedHashMap<>(tokenRequest.getRequestParameters());
        // If the request has no "code" parameter this is null, and getToken receives it as is.
        String code = parameters.get("code");
        
        //获取关联的微信公众号
        String appId = wxappProcesssor.getAppId(client.getClientId());
        // Both credentials are looked up by client id, so the WeChat app depends on which client
        // is calling.
        String appSecret = wxappProcesssor.getAppSecret(client.getClientId());
        
        //获取微信公众号的的OAuth2信息(注意这里不是生成OurAuth2的TOKEN)
        WxToken token = wxappProcesssor.getToken(appId, appSecret, code);
        
        //从OAuth2信息中获取User信息，并进行控制权限的赋予
        UserDetails userDetails = wxappProcesssor.mapperUser(token);
        // The authorities come from the mapped user, so mapperUser must not return null.
        WxCodeAuthenticationToken userAuth =
                new WxCodeAuthenticationToken(userDetails, userDetails.getAuthorities());
        
        //用于标识认证登录,并用于生成新TOKEN
        OAuth2Request storedOAuth2Request = getRequestFactory().createOAuth2Request(client, tokenRequest);
        // Pairs the client's stored request with the user authentication; the access token is then
        // created from it.
        return new OAuth2Authentication(storedOAuth2Request, userAuth);
    }
    
}

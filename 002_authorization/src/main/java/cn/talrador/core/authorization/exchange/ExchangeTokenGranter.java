/*
 * Implements an exchange grant. A client presents an access token it was issued and names another
 * client in the to parameter, and it gets back a new authentication for the same user, bound to
 * that target client. The token must exist in the token store, be unexpired, have a stored
 * authentication and belong to the calling client. The user is then reloaded by name, and the
 * parent granter turns the returned authentication into a new token.
 */
package cn.talrador.core.authorization.exchange;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AbstractTokenGranter;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;

/**
 * 资源授权码
 * /oauth/token
 * clientId grantType=exchange  to=clientId
 */
public class ExchangeTokenGranter extends AbstractTokenGranter{

    private static final String GRANT_TYPE = "exchange";

    private final TokenStore tokenStore;
    
    private final ClientDetailsService clientService;
    
    private final UserDetailsService userDetailService;

    public ExchangeTokenGranter(TokenStore store,UserDetailsService userDetailsService,AuthorizationServerTokenServices tokenServices, ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory) {
        this(store,userDetailsService,tokenServices, clientDetailsService, requestFactory, GRANT_TYPE);
    }
    /**
     * This overload lets a subclass register the same exchange logic under another grant type
     * name.
     */
    protected ExchangeTokenGranter(TokenStore store,UserDetailsService userDetailsService,AuthorizationServerTokenServices tokenServices, ClientDetailsService clientDetailsService, OAuth2RequestFactory requestFactory, String grantType) {
        super(tokenServices, clientDetailsService, requestFactory, grantType);
        this.clientService=clientDetailsService;
        this.tokenStore=store;
        this.userDetailService=userDetailsService;
    }

    @SuppressWarnings("deprecation")
	@Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        // Parameters are copied into a new map, so the request's own parameter map is only read.
        Map<String, String> parameters = new LinkedHashMap<String, String>(tokenRequest.getRequestParameters());
        String to= parameters.get("to");
        String token=parameters.get("access_token");
		// The target client is resolved before any token check, so a bad or missing to value
		// reaches the client service before the token is validated.
		ClientDetails toClient=clientService.loadClientByClientId(to);
		if (token == null) {
			throw new InvalidGrantException("Missing access token");
		}
		OAuth2AccessToken accessToken = tokenStore.readAccessToken(token);
		if (accessToken == null) {
			throw new InvalidGrantException("Invalid access token");
		}
		if (accessToken.isExpired()) {
			// An expired token is deleted from the store before the request is rejected, so later
			// attempts with it fail as invalid rather than expired.
			tokenStore.removeAccessToken(accessToken);
			throw new InvalidGrantException("Access token expired");
		}
		OAuth2Authentication auth=tokenStore.readAuthentication(accessToken);
		if (auth == null) {
			throw new InvalidGrantException("Invalid access token");
		}
		// This check stops a client from exchanging a token that was issued to a different client.
		if (!client.getClientId().equals(auth.getOAuth2Request().getClientId())) {
			throw new InvalidGrantException("Access token was not issued to this client");
		}
		// Reloading the user means the new authentication carries the user's current authorities,
		// not the ones stored with the old token.
		UserDetails user=userDetailService.loadUserByUsername(auth.getName());
		ExchangeAuthenticationToken authenticationResult = new ExchangeAuthenticationToken(user,user.getAuthorities());
		// The request is built from toClient, so the new authentication is tied to the target
		// client's details.
		OAuth2Request storedOAuth2Request = getRequestFactory().createOAuth2Request(toClient, tokenRequest);
        return new OAuth2Authentication(storedOAuth2Request, authenticationResult);
    }
}

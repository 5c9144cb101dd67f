/*
 * Sends a user who has just logged in to the authorization endpoint for a configured client, so
 * login leads straight into the authorization code flow. The client's redirect URI is looked up
 * through ClientDetailsService and kept in a field. The authorize URL is then rebuilt on each
 * success and handed to the parent as its default target.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class RedirectDefaultTargetClientHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private ClientDetailsService clientDetailsService;
    private String clientName;
    private String clientScope;
    /**
     * Cached on first use; if the client has no registered URI it stays empty and the lookup runs
     * again on the next login.
     */
    private String redirectUrl;

    public RedirectDefaultTargetClientHandler(ClientDetailsService clientDetailsService, String clientName, String clientScope) {
        this.clientDetailsService = clientDetailsService;
        this.clientName = clientName;
        this.clientScope = clientScope;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        if (Strings.isNullOrEmpty(redirectUrl)) {
            ClientDetails client = clientDetailsService.loadClientByClientId(clientName);

            // The first registered URI of the client is used.
            redirectUrl = client.getRegisteredRedirectUri().stream().findFirst().orElse("");
        }

        // For example, client web, scope all and redirect /cb give
        // /oauth/authorize?scope=all&response_type=code&client_id=web&redirect_uri=%2Fcb; only the
        // redirect URI goes through URL encoding.
        super.setDefaultTargetUrl("/oauth/authorize?scope=" + clientScope + "&response_type=code&client_id=" + clientName + "&redirect_uri=" + URLEncoder.encode(redirectUrl, StandardCharsets.UTF_8));

        // The parent redirects to a saved request if one exists, otherwise to the default target
        // set above.
        super.onAuthenticationSuccess(request, response, authentication);
    }
}

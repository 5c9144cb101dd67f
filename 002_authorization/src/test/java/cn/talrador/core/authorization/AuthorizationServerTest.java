/*
 * End-to-end MockMvc tests of the server enabled by EnableAuthorizationServer. App supplies
 * in-memory users, a stub SMS processor and one Wx stub for both WeChat processors, so every grant
 * runs without outside services. Helper methods post to /oauth/token as client web, read JWT
 * claims, and log in through the captcha form. The tests cover the login page and captcha, captcha
 * login, the authorization code, password, refresh, exchange and WeChat grants, SMS login, and the
 * client route paths.
 */
package cn.talrador.core.authorization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.talrador.core.authorization.oauth2.annotation.EnableAuthorizationServer;
import cn.talrador.core.authorization.oauth2.controller.ClientRoutePathResolver;
import cn.talrador.core.authorization.sms.SmsProcesssor;
import cn.talrador.core.authorization.wx.WxProcesssor;
import cn.talrador.core.authorization.wx.WxToken;
import cn.talrador.core.authorization.wx.WxappProcesssor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.stereotype.Component;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(classes = AuthorizationServerTest.App.class)
@AutoConfigureMockMvc
class AuthorizationServerTest {

    @EnableAuthorizationServer
    @Import(TestChannelBinderConfiguration.class)
    static class App {
        static UserDetails user(String name) {
            // The {noop} prefix tells the delegating password encoder that the password is stored
            // as plain text. Both users get ROLE_USER.
            return User.withUsername(name).password("{noop}pw").roles("USER").build();
        }

        @Bean
        UserDetailsService userDetailsService() {
            // wx-abc is the user that both WeChat grants resolve to for code abc.
            return new InMemoryUserDetailsManager(user("alice"), user("wx-abc"));
        }

        @Bean
        SmsProcesssor smsProcesssor() {
            return new SmsProcesssor() {
                public String send(String phone) {
                    return "sent";
                }

                public boolean check(String phone, String code) {
                    // Only code 1234 passes, whatever the phone number.
                    return "1234".equals(code);
                }

                public UserDetails mapperUser(String principal) {
                    // Every mobile maps to the same first in-memory user.
                    return user("alice");
                }
            };
        }

        @Bean
        WxProcesssor wxProcesssor() {
            return new Wx();
        }

        @Bean
        WxappProcesssor wxappProcesssor() {
            return new Wx();
        }
    }

    /**
     * One class serves both processor interfaces, so the weixin and weixinapp grants behave the
     * same here.
     */
    static class Wx implements WxProcesssor, WxappProcesssor {
        public UserDetails mapperUser(WxToken token) {
            return App.user("wx-" + token.getOpenid());
        }

        public String getAppId(String clientId) {
            return clientId + "-id";
        }

        public String getAppSecret(String clientId) {
            return clientId + "-secret";
        }

        public WxToken getToken(String appId, String appSecret, String code) {
            WxToken token = new WxToken();
            // The openid is the code itself only for the app id and secret derived from client
            // web, which are web-id and its matching value. Any other client gets a null openid.
            token.setOpenid(appId.equals("web-id") && appSecret.equals("web-secret") ? code : null);
            return token;
        }
    }

    @Component
    static class Paths implements ClientRoutePathResolver {
        public List<String> getRoutePaths(List<String> authorities, String clientId) {
            // Each authority becomes /clientId/authority. For example, ROLE_USER for client web
            // gives /web/ROLE_USER.
            return authorities.stream().map(a -> "/" + clientId + "/" + a).collect(Collectors.toList());
        }
    }

    @Autowired
    MockMvc mvc;

    static Map<String, Object> claims(String token) throws Exception {
        // JwtHelper.decode only decodes the token and does not check its signature, which is
        // enough for reading claims.
        return new ObjectMapper().readValue(JwtHelper.decode(token).getClaims(), Map.class);
    }

    Map<String, Object> token(String... params) throws Exception {
        // Client credentials travel as form parameters, which the security configuration allows
        // for clients.
        MockHttpServletRequestBuilder request = post("/oauth/token").param("client_id", "web").param("client_secret", "secret");
        // The params are read as name-value pairs, so callers pass an even count.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        String body = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return new ObjectMapper().readValue(body, Map.class);
    }

    MockHttpSession login(String code) throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Plants the captcha as if /verifyCode had been called for this session.
        session.setAttribute("verifyCode", "AB12");
        // A successful login redirects to the authorize URL for client web, with redirect_uri
        // percent-encoded.
        mvc.perform(post("/verify/login").session(session).with(csrf()).param("username", "alice").param("password", "pw").param("verifyCode", code))
                .andExpect(redirectedUrl("/oauth/authorize?scope=all&response_type=code&client_id=web&redirect_uri=http%3A%2F%2Flocalhost%2Fcb"));
        return session;
    }

    /**
     * Not annotated as a test; it runs through authorizationCodeInMemory.
     */
    void authorizationCodeGivesJwt() throws Exception {
        // Lowercase ab12 against the stored AB12 relies on the case-insensitive captcha check.
        MockHttpSession session = login("ab12");
        String authorize = "/oauth/authorize?scope=all&response_type=code&client_id=web&redirect_uri=http://localhost/cb";
        // Without a prior approval, the logged-in user is forwarded to the approval page.
        mvc.perform(get(authorize).session(session)).andExpect(forwardedUrl("/oauth/confirm_access"));
        mvc.perform(get("/oauth/confirm_access").session(session))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("是否授权 web 访问以下范围")));
        // Approving scope all redirects to the callback, where the code is the only query
        // parameter.
        String location = mvc.perform(post("/oauth/authorize").session(session).with(csrf()).param("user_oauth_approval", "true").param("scope.all", "true"))
                .andReturn().getResponse().getRedirectedUrl();
        assertThat(location).startsWith("http://localhost/cb?code=");
        // The code is cut out after the first =, and redirect_uri must repeat the one used to
        // authorize.
        Map<String, Object> token = token("grant_type", "authorization_code", "code", location.substring(location.indexOf('=') + 1), "redirect_uri", "http://localhost/cb");
        assertEquals("alice", claims((String) token.get("access_token")).get("user_name"));
    }

    @Test
    void loginPageAndCaptcha() throws Exception {
        mvc.perform(get("/login")).andExpect(status().isOk())
                .andExpect(content().string(org.hamcrest.Matchers.allOf(org.hamcrest.Matchers.containsString("统一登录系统"), org.hamcrest.Matchers.containsString("sms/login"))));
        MockHttpSession session = new MockHttpSession();
        byte[] jpeg = mvc.perform(get("/verifyCode").session(session)).andExpect(content().contentType("image/jpeg")).andReturn().getResponse().getContentAsByteArray();
        // Every JPEG file starts with the byte 0xFF, so this checks the image format.
        assertEquals((byte) 0xFF, jpeg[0]);
        // Serving the picture stores its four-character code in the session.
        assertThat((String) session.getAttribute("verifyCode")).hasSize(4);
    }

    @Test
    void verifyCodeLoginRedirectsToClientAndWrongCodeFails() throws Exception {
        login("AB12");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("verifyCode", "AB12");
        // Wrong captcha with the right password.
        mvc.perform(post("/verify/login").session(session).with(csrf()).param("username", "alice").param("password", "pw").param("verifyCode", "XXXX"))
                .andExpect(redirectedUrl("/login?error"));
        // Right captcha with a wrong password, which fails at the password check instead.
        mvc.perform(post("/verify/login").session(session).with(csrf()).param("username", "alice").param("password", "bad").param("verifyCode", "AB12"))
                .andExpect(redirectedUrl("/login?error"));
    }

    @Test
    void authorizationCodeInMemory() throws Exception {
        authorizationCodeGivesJwt();
    }

    @Test
    void passwordAndRefreshGrants() throws Exception {
        Map<String, Object> token = token("grant_type", "password", "username", "alice", "password", "pw");
        // expires_in is counted from issue time to the response, so a range is asserted rather
        // than one value.
        assertThat((Integer) token.get("expires_in")).isBetween(1200, 1234);
        // The refresh token from the password grant yields a new access token for the same user.
        Map<String, Object> refreshed = token("grant_type", "refresh_token", "refresh_token", (String) token.get("refresh_token"));
        assertEquals("alice", claims((String) refreshed.get("access_token")).get("user_name"));
        // A wrong password in the password grant is answered with 400.
        mvc.perform(post("/oauth/token").param("client_id", "web").param("client_secret", "secret").param("grant_type", "password")
                .param("username", "alice").param("password", "bad")).andExpect(status().isBadRequest());
    }

    @Test
    void exchangeGivesTokenForOtherClient() throws Exception {
        String access = (String) token("grant_type", "password", "username", "alice", "password", "pw").get("access_token");
        // Client web trades its access token for a token of client app. The claims name the new
        // client and keep the user.
        Map<String, Object> claims = claims((String) token("grant_type", "exchange", "to", "app", "access_token", access).get("access_token"));
        assertEquals("app", claims.get("client_id"));
        assertEquals("alice", claims.get("user_name"));
        // Without access_token, the exchange is expected to answer 400.
        mvc.perform(post("/oauth/token").param("client_id", "web").param("client_secret", "secret").param("grant_type", "exchange").param("to", "app"))
                .andExpect(status().isBadRequest());
        // A value that is not a token is expected to answer 401.
        mvc.perform(post("/oauth/token").param("client_id", "web").param("client_secret", "secret").param("grant_type", "exchange").param("to", "app")
                .param("access_token", "not-a-token")).andExpect(status().isUnauthorized());
        // Client app exchanging toward itself is expected to answer 400.
        mvc.perform(post("/oauth/token").param("client_id", "app").param("client_secret", "secret").param("grant_type", "exchange").param("to", "app")
                .param("access_token", access)).andExpect(status().isBadRequest());
    }

    @Test
    void weixinGrants() throws Exception {
        // Code abc becomes openid abc, which maps to user wx-abc for both grant types.
        assertEquals("wx-abc", claims((String) token("grant_type", "weixin", "code", "abc").get("access_token")).get("user_name"));
        assertEquals("wx-abc", claims((String) token("grant_type", "weixinapp", "code", "abc").get("access_token")).get("user_name"));
    }

    @Test
    void smsLogin() throws Exception {
        // The body is the stub processor's send result.
        mvc.perform(post("/sms/code").param("mobile", "13800000000")).andExpect(content().string("sent"));
        mvc.perform(post("/sms/login").with(csrf()).param("mobile", "13800000000").param("code", "1234"))
                .andExpect(redirectedUrl("/oauth/authorize?scope=all&response_type=code&client_id=web&redirect_uri=http%3A%2F%2Flocalhost%2Fcb"));
        // A wrong code makes the provider throw, which is answered with 401 instead of a redirect.
        mvc.perform(post("/sms/login").with(csrf()).param("mobile", "13800000000").param("code", "0000")).andExpect(status().isUnauthorized());
    }

    @Test
    void clientPathsWithBearerToken() throws Exception {
        String access = (String) token("grant_type", "password", "username", "alice", "password", "pw").get("access_token");
        // The expected path comes from Paths, using the token's single ROLE_USER authority for
        // client web.
        mvc.perform(get("/auth/client/web/paths").header("Authorization", "Bearer " + access))
                .andExpect(content().json("[\"/web/ROLE_USER\"]"));
        // Without a bearer token, the same endpoint answers 401.
        mvc.perform(get("/auth/client/web/paths")).andExpect(status().isUnauthorized());
    }
}

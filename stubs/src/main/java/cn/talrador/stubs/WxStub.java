package cn.talrador.stubs;

import cn.talrador.core.authorization.wx.WxProcesssor;
import cn.talrador.core.authorization.wx.WxToken;
import cn.talrador.core.authorization.wx.WxappProcesssor;

import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.stereotype.Component;

/**
 * Stand-in for WeChat's web login and mini-program login: the openid is derived from the app id
 * and the code instead of being asked of WeChat. App id and secret per client come from
 * stubs.wx.app-id.CLIENT and stubs.wx.app-secret.CLIENT.
 */
@Component
@ConfigurationProperties("stubs.wx")
public class WxStub implements WxProcesssor, WxappProcesssor {

    private Map<String, String> appId = new HashMap<>();
    private Map<String, String> appSecret = new HashMap<>();

    @Override
    public UserDetails mapperUser(WxToken token) {
        return User.withUsername("wx_" + token.getOpenid()).password("").roles("USER").build();
    }

    @Override
    public String getAppId(String clientId) {
        return appId.get(clientId);
    }

    @Override
    public String getAppSecret(String clientId) {
        return appSecret.get(clientId);
    }

    @Override
    public WxToken getToken(String appId, String appSecret, String code) {
        if (Strings.isNullOrEmpty(appId) || Strings.isNullOrEmpty(appSecret) || Strings.isNullOrEmpty(code))
            throw new InvalidGrantException("微信登录参数不全");
        WxToken token = new WxToken();
        // Here each new code yields a new openid, and a repeated code yields the same one; WeChat
        // keeps one openid per user and app, and accepts each login code only once.
        token.setOpenid(UUID.nameUUIDFromBytes((appId + ":" + code).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        return token;
    }

    public Map<String, String> getAppId() {
        return appId;
    }

    public Map<String, String> getAppSecret() {
        return appSecret;
    }
}

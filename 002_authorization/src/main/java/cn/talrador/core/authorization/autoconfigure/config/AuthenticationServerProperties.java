/*
 * Holds the OAuth2 authorization server settings as plain getter and setter pairs that Spring Boot
 * fills in from configuration. Any key left unset keeps the default below. The class has no logic
 * of its own, so the code that reads these values decides how the token lifetimes and storage type
 * are used.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from talrador.oauth.server.* properties.
 */
@ConfigurationProperties("talrador.oauth.server")
public class AuthenticationServerProperties {

    /**
     * 是否启用oauth2认证服务
     */
    private boolean enable;
    /**
     * 访问令牌有效期
     */
    private int accessTokenValiditySeconds = 3000;
    /**
     * 刷新令牌有效期
     */
    private int refreshTokenValiditySeconds = 3000;
    /**
     * 重用刷新令牌
     */
    private boolean reuseRefreshToken = true;
    /**
     * 是否支持刷新令牌
     */
    private boolean supportRefreshToken = true;
    /**
     * 存储类型
     */
    private String storeType = "memory";

    /**
     * False unless configured, since the field is a primitive boolean with no initializer.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Defaults to 3000 seconds, which is 50 minutes.
     */
    public int getAccessTokenValiditySeconds() {
        return accessTokenValiditySeconds;
    }

    public void setAccessTokenValiditySeconds(int accessTokenValiditySeconds) {
        this.accessTokenValiditySeconds = accessTokenValiditySeconds;
    }

    /**
     * Also defaults to 3000 seconds, the same lifetime as the access token.
     */
    public int getRefreshTokenValiditySeconds() {
        return refreshTokenValiditySeconds;
    }

    public void setRefreshTokenValiditySeconds(int refreshTokenValiditySeconds) {
        this.refreshTokenValiditySeconds = refreshTokenValiditySeconds;
    }

    public boolean isReuseRefreshToken() {
        return reuseRefreshToken;
    }

    public void setReuseRefreshToken(boolean reuseRefreshToken) {
        this.reuseRefreshToken = reuseRefreshToken;
    }

    public boolean isSupportRefreshToken() {
        return supportRefreshToken;
    }

    public void setSupportRefreshToken(boolean supportRefreshToken) {
        this.supportRefreshToken = supportRefreshToken;
    }

    /**
     * Defaults to "memory".
     */
    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }
}

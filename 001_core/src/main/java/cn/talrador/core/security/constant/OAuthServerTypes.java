package cn.talrador.core.security.constant;

/**
 * @Description OAuth服务器类型
 */
public enum OAuthServerTypes {
    /**
     * 认证服务器
     */
    AS
}

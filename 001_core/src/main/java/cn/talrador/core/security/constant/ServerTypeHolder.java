/*
 * Declares the single method through which an implementation reports its OAuthServerTypes value.
 */
package cn.talrador.core.security.constant;

/**
 * @Description 服务器类型持有者
 */
public interface ServerTypeHolder {

    OAuthServerTypes getServerType();

}

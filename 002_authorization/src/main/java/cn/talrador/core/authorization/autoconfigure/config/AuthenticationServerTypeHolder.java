/*
 * Reports OAuthServerTypes.AS as the server type to any code that reads it through
 * ServerTypeHolder.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import cn.talrador.core.security.constant.OAuthServerTypes;
import cn.talrador.core.security.constant.ServerTypeHolder;

public class AuthenticationServerTypeHolder implements ServerTypeHolder {

    @Override
    public OAuthServerTypes getServerType() {
        return OAuthServerTypes.AS;
    }
}

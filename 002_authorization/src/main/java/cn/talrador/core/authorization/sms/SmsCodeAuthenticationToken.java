/*
 * Carries an SMS login through its two states, chosen by the constructor used.
 */
package cn.talrador.core.authorization.sms;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * 短信登录凭证: before authentication the mobile and its code, after it the user.
 */
public class SmsCodeAuthenticationToken extends AbstractAuthenticationToken {

    private final Object principal;
    private final String code;

    /**
     * Unauthenticated state: the mobile is the principal, the code is the credentials, and there
     * are no authorities.
     */
    public SmsCodeAuthenticationToken(String mobile, String code) {
        super(null);
        this.principal = mobile;
        this.code = code;
    }

    /**
     * Authenticated state built by the provider: the code is dropped and the token is marked
     * authenticated.
     */
    public SmsCodeAuthenticationToken(Object principal, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.principal = principal;
        this.code = null;
        super.setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return code;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}

/*
 * Authentication for the user of an exchanged token. It uses the three-argument
 * UsernamePasswordAuthenticationToken constructor, so it is marked authenticated, with null
 * credentials.
 */
package cn.talrador.core.authorization.exchange;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authenticated user of an exchanged token.
 */
public class ExchangeAuthenticationToken extends UsernamePasswordAuthenticationToken {

    public ExchangeAuthenticationToken(Object principal, Collection<? extends GrantedAuthority> authorities) {
        super(principal, null, authorities);
    }
}

/*
 * Authentication for the user of a WeChat login. It uses the three-argument
 * UsernamePasswordAuthenticationToken constructor, so it is marked authenticated, with null
 * credentials.
 */
package cn.talrador.core.authorization.wx;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authenticated user of a WeChat login.
 */
public class WxCodeAuthenticationToken extends UsernamePasswordAuthenticationToken {

    public WxCodeAuthenticationToken(Object principal, Collection<? extends GrantedAuthority> authorities) {
        super(principal, null, authorities);
    }
}

/*
 * Authenticates an SmsCodeAuthenticationToken in two steps. First, the SmsProcesssor checks the
 * code against the mobile. Only if that passes does it map the mobile to a UserDetails, whose
 * authorities fill a new, authenticated token.
 */
package cn.talrador.core.authorization.sms;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Checks the SMS code through the SmsProcesssor, then maps the mobile to its user.
 */
public class SmsCodeAuthenticationProvider implements AuthenticationProvider {

    /**
     * Injected through setSmsProcesssor and required before authenticate is called.
     */
    private SmsProcesssor smsProcesssor;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String mobile = (String) authentication.getPrincipal();
        // A failed check throws BadCredentialsException before any user lookup takes place.
        if (!smsProcesssor.check(mobile, (String) authentication.getCredentials()))
            throw new BadCredentialsException("短信验证码错误");
        UserDetails user = smsProcesssor.mapperUser(mobile);
        // The result holds the UserDetails as principal and no code.
        return new SmsCodeAuthenticationToken(user, user.getAuthorities());
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Limits this provider to SMS tokens, so the manager skips it for other authentication
        // types.
        return SmsCodeAuthenticationToken.class.isAssignableFrom(authentication);
    }

    public void setSmsProcesssor(SmsProcesssor smsProcesssor) {
        this.smsProcesssor = smsProcesssor;
    }
}

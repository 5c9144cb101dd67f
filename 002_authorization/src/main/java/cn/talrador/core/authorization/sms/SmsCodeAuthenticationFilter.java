/*
 * Servlet filter for SMS login that acts only on POST /sms/login. It wraps the mobile and code
 * request parameters in an unauthenticated SmsCodeAuthenticationToken and passes it to the
 * configured AuthenticationManager. That manager needs a provider supporting this token type.
 */
package cn.talrador.core.authorization.sms;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * 短信登录: POST /sms/login with mobile and code.
 */
public class SmsCodeAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

    public SmsCodeAuthenticationFilter() {
        super(new AntPathRequestMatcher("/sms/login", "POST"));
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        // A missing parameter arrives as null and is passed on unchanged.
        SmsCodeAuthenticationToken token = new SmsCodeAuthenticationToken(request.getParameter("mobile"), request.getParameter("code"));
        return getAuthenticationManager().authenticate(token);
    }
}

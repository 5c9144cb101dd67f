/*
 * Username-password login at POST /verify/login guarded by a captcha. attemptAuthentication
 * compares the verifyCode request parameter with the session attribute of the same name, ignoring
 * case. Only when they match does it hand over to UsernamePasswordAuthenticationFilter for the
 * password check. A wrong captcha and a wrong password both end at /login?error.
 */
package cn.talrador.core.authorization.verifycode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * 验证码登录: POST /verify/login with username, password and the verifyCode kept in the session
 * by /verifyCode; the code is checked before the password.
 */
public class VerifyCodeAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    public VerifyCodeAuthenticationFilter() {
        setRequiresAuthenticationRequestMatcher(new AntPathRequestMatcher("/verify/login", "POST"));
        // Captcha failures and password failures both redirect here.
        setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler("/login?error"));
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        // getSession(false) creates no session. Without one there is no expected code, and the
        // login fails.
        HttpSession session = request.getSession(false);
        Object expected = session == null ? null : session.getAttribute("verifyCode");
        String code = request.getParameter("verifyCode");
        // The comparison ignores case, so a stored AB12 accepts ab12.
        if (expected == null || code == null || !expected.toString().equalsIgnoreCase(code))
            throw new BadCredentialsException("验证码错误");
        return super.attemptAuthentication(request, response);
    }
}

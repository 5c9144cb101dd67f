/*
 * Reads the current Spring Security authentication from the thread's security context. It derives
 * a user name and a list of authority strings from it, and falls back to defaults when no
 * authentication is available.
 */
package cn.talrador.core.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthHelper {

    public static String getUserName() {
        Authentication auth = getAuthentication();
        // With no authentication, the name falls back to the literal "automatic".
        return auth == null ? "automatic" : auth.getName();
    }

    public static Authentication getAuthentication() {
        try {
            SecurityContext securityContext = SecurityContextHolder.getContext();
            Authentication authentication = securityContext.getAuthentication();
            return authentication;
        } catch (Exception e) {
            // Any exception while reading the context is swallowed and returned as null, so
            // callers handle it like an unauthenticated thread.
            return null;
        }
    }

    public static List<String> getRoles() {
        Authentication auth = getAuthentication();
        if (auth == null) {
            // Returns an empty list rather than null when there is no authentication.
            return Lists.newArrayList();
        }
        return auth.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList());
    }

}

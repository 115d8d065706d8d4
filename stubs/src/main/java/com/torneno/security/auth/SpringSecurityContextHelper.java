// Stand-in of the host platform's helper over Spring's SecurityContextHolder (the current user is the authentication's name), not the real thing.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserProfile;
import java.util.function.Supplier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SpringSecurityContextHelper {
    /** The host's admin user, as whom runAsAdmin runs (setting host.admin.username). */
    public static final String ADMIN_USERNAME = System.getProperty("host.admin.username", "administrator");

    private SpringSecurityContextHelper() {
    }

    public static String getCurrentUsername() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    public static SecurityContext getSpringSecurityContext() {
        return SecurityContextHolder.getContext();
    }

    public static void setSpringSecurityContext(SecurityContext securityContext) {
        SecurityContextHolder.setContext(securityContext);
    }

    public static void setSpringSecurityContext(UserProfile user) {
        setSpringSecurityContext(contextOf(user.getUsername()));
    }

    public static void setAdminSpringSecurityContextLazy() {
        setSpringSecurityContext(contextOf(ADMIN_USERNAME));
    }

    public static <T> T runAsAdmin(Supplier<T> action) {
        SecurityContext caller = SecurityContextHolder.getContext();
        setAdminSpringSecurityContextLazy();
        try {
            return action.get();
        } finally {
            SecurityContextHolder.setContext(caller);
        }
    }

    public static void runAsAdmin(Runnable action) {
        runAsAdmin(() -> {
            action.run();
            return null;
        });
    }

    private static SecurityContext contextOf(String username) {
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(new UsernamePasswordAuthenticationToken(username, null, AuthorityUtils.NO_AUTHORITIES));
        return context;
    }
}

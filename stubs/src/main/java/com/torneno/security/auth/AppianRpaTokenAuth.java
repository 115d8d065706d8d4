// Stand-in of the host platform's hook for RPA token authenticators, consulted by its AuthenticationManager, not the real thing.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;

public abstract class AppianRpaTokenAuth {
    private final AppianUserDetailsService appianUserDetailsService;

    protected AppianRpaTokenAuth(AppianUserDetailsService appianUserDetailsService) {
        this.appianUserDetailsService = appianUserDetailsService;
    }

    protected abstract boolean shouldUseAuthenticator(Authentication authentication);

    protected abstract boolean supports(Class<?> authenticationClass);

    protected abstract UserProfile authenticate(Authentication authentication);

    public abstract int getPriority();

    /** Null when this authenticator does not take the request; else the signed-in user's token. */
    Authentication tryAuthenticate(Authentication authentication) {
        if (!shouldUseAuthenticator(authentication)) {
            return null;
        }
        UserProfile user = authenticate(authentication);
        if (user == null) {
            throw new BadCredentialsException("No user " + authentication.getPrincipal());
        }
        UserDetails details = appianUserDetailsService.loadUserByUsername(user.getUsername());
        return new UsernamePasswordAuthenticationToken(details, authentication.getCredentials(), details.getAuthorities());
    }
}

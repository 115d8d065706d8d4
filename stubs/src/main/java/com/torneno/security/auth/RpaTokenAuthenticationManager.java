// Stand-in of the host platform's AuthenticationManager: asks every AppianRpaTokenAuth, highest priority first, not the real thing.
package com.torneno.security.auth;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.core.Authentication;

public class RpaTokenAuthenticationManager implements AuthenticationManager {
    private final List<AppianRpaTokenAuth> authenticators;

    public RpaTokenAuthenticationManager(List<AppianRpaTokenAuth> authenticators) {
        this.authenticators = authenticators.stream()
            .sorted(Comparator.comparingInt(AppianRpaTokenAuth::getPriority).reversed())
            .collect(Collectors.toList());
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        for (AppianRpaTokenAuth authenticator : authenticators) {
            Authentication result = authenticator.tryAuthenticate(authentication);
            if (result != null) {
                return result;
            }
        }
        throw new ProviderNotFoundException("No authenticator takes " + authentication.getClass().getSimpleName());
    }
}

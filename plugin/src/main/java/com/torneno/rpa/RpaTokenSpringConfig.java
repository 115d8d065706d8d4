/*
 * Builds the Spring Security beans used for RPA token authentication. RpaAuthenticator is
 * constructed from UserProfileService and the TokenSupplier, then wrapped in
 * RpaAuthenticatorWrapper together with the user details service and feature toggles, and exposed
 * as the AppianRpaTokenAuth bean. RpaTokenFilter is assembled from the AuthenticationManager, an
 * RpaRequestMatcher, a failure handler built on the HTTP Basic authentication entry point, and a
 * feature toggle client. Nothing here is created at startup, because the configuration class is
 * lazy.
 */
package com.torneno.rpa;

import com.torneno.core.configuration.FeatureToggles;
import com.torneno.features.FeatureToggleClient;
import com.torneno.rpa.filter.RpaAuthFailureHandler;
import com.torneno.rpa.filter.RpaAuthenticator;
import com.torneno.rpa.filter.RpaAuthenticatorWrapper;
import com.torneno.rpa.filter.RpaRequestMatcher;
import com.torneno.rpa.filter.RpaTokenFilter;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.security.auth.AppianRpaTokenAuth;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AuthenticationManager;

@Lazy
@Configuration
public class RpaTokenSpringConfig {

    @Autowired AppianUserDetailsService appianUserDetailsService;
    @Autowired FeatureToggles featureToggles;
    @Autowired TokenSupplier tokenSupplier;
    @Autowired UserProfileService userProfileService;

    @Bean
    public RpaRequestMatcher rpaRequestMatcher() {
        return new RpaRequestMatcher();
    }

    @Bean
    public RpaAuthFailureHandler rpaAuthFailureHandler(HttpBasicAuthenticationEntryPoint authenticationEntryPoint) {
        return new RpaAuthFailureHandler(authenticationEntryPoint);
    }

    @Bean
    public RpaAuthenticator rpaAuthenticator() {
        return new RpaAuthenticator(userProfileService, tokenSupplier);
    }

    @Bean
    public AppianRpaTokenAuth appianRpaTokenAuth(RpaAuthenticator rpaAuthenticator) {
        // Injection points that ask for AppianRpaTokenAuth receive this wrapper. The
        // RpaAuthenticator it wraps is the rpaAuthenticator singleton, which is still injectable
        // under its own type.
        return new RpaAuthenticatorWrapper(appianUserDetailsService, featureToggles, rpaAuthenticator);
    }

    /**
     * All four collaborators come from the context by type; AuthenticationManager and
     * FeatureToggleClient are not declared in this class.
     */
    @Bean
    public RpaTokenFilter rpaTokenFilter(AuthenticationManager authenticationManager, RpaRequestMatcher rpaRequestMatcher, 
            RpaAuthFailureHandler rpaAuthFailureHandler, FeatureToggleClient featureToggleClient) {
        return new RpaTokenFilter(authenticationManager, rpaRequestMatcher, rpaAuthFailureHandler, featureToggleClient);
    }

}

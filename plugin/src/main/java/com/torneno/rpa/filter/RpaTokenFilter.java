/*
 * Spring Security filter that authenticates RPA requests by header token. The RequestMatcher
 * passed to the constructor selects which requests are processed. For each selected request,
 * attemptAuthentication first deals with any existing session, then builds an RpaBearerToken from
 * the user UUID and Authorization headers and hands it to the AuthenticationManager. Failures go
 * to the configured failure handler. On success the result is stored in the SecurityContextHolder
 * and the filter chain continues, so the request reaches its target instead of a success handler.
 */
package com.torneno.rpa.filter;

import com.torneno.apikey.exceptions.ApiKeyExistingSessionException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.auth.AppianRpaConstants;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class RpaTokenFilter extends AbstractAuthenticationProcessingFilter {

    /**
     * Feature flag consulted only when a session already exists. When it is enabled the request is
     * refused; when it is disabled the old session is invalidated.
     */
    static final String DISALLOW_EXISTING_SESSION_WITH_API_KEYS = "ae.keep-customers-happy.disallow-existing-session-with-api-keys";
    private final FeatureToggleClient featureToggleClient;

    public RpaTokenFilter(AuthenticationManager authenticationManager,
                          RequestMatcher requestMatcher,
                          AuthenticationFailureHandler failureHandler,
                          FeatureToggleClient featureToggleClient) {
        // Requests the matcher rejects bypass attemptAuthentication and continue down the chain.
        super(requestMatcher);
        this.featureToggleClient = featureToggleClient;
        setAuthenticationManager(authenticationManager);
        setAuthenticationFailureHandler(failureHandler);
    }

    @Override
    protected void successfulAuthentication(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain,
            Authentication authResult) throws IOException, ServletException {
        // Overrides the base behaviour so the authenticated request continues to its resource
        // within the same call.
        SecurityContextHolder.getContext().setAuthentication(authResult);
        chain.doFilter(request, response);
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request,
            HttpServletResponse response)
            throws AuthenticationException {
        // Passing false only looks up an existing session and never creates one.
        final HttpSession session = request.getSession(false);
        if (session != null) {
            if (featureToggleClient.isFeatureEnabled(DISALLOW_EXISTING_SESSION_WITH_API_KEYS)) {
                throw new ApiKeyExistingSessionException("Request is already authenticated. Cannot authenticate again");
            } else {
                // The old session is dropped so that only the token-based authentication applies
                // to this request.
                session.invalidate();
            }
        }
        String userUuid = request.getHeader(AppianRpaConstants.USER_UUID_HEADER);
        // The whole header value, scheme prefix included, becomes the token's credentials.
        String token = request.getHeader("Authorization");
        Authentication authentication = new RpaBearerToken(token, userUuid);

        return this.getAuthenticationManager().authenticate(authentication);
    }
}

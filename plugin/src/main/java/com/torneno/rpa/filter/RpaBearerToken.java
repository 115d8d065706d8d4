/*
 * Authentication token holding the raw Authorization header as credentials and the user UUID
 * header as principal; RpaTokenFilter builds it and passes it to the AuthenticationManager.
 */
package com.torneno.rpa.filter;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class RpaBearerToken extends AbstractAuthenticationToken {
    private final String token;
    private final String userUuid;

    public RpaBearerToken(String token, String userUuid) {
        // Passing null gives the token no granted authorities.
        super(null);
        this.token = token;
        this.userUuid = userUuid;
    }

    @Override
    public Object getCredentials() {
        return token;
    }

    @Override
    public Object getPrincipal() {
        return userUuid;
    }
}

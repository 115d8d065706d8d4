// Stand-in of the host platform's API key sign-in request, not the real thing.
package com.torneno.apikey.runtime;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class ApiKeyAuthToken extends AbstractAuthenticationToken {
    private final String apiKey;

    public ApiKeyAuthToken(String apiKey) {
        super(null);
        this.apiKey = apiKey;
    }

    @Override
    public Object getCredentials() {
        return apiKey;
    }

    @Override
    public Object getPrincipal() {
        return null;
    }
}

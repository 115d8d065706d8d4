// Stand-in of the host platform's exception for an API key sign-in on a request that already has a session, not the real thing.
package com.torneno.apikey.exceptions;

import org.springframework.security.core.AuthenticationException;

public class ApiKeyExistingSessionException extends AuthenticationException {
    public ApiKeyExistingSessionException(String message) {
        super(message);
    }
}

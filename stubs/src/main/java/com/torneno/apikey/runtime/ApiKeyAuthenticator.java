// Stand-in of the host platform's API key authenticator, not the real thing.
package com.torneno.apikey.runtime;

public interface ApiKeyAuthenticator<T> {
    T authenticate(ApiKeyAuthToken token);
}

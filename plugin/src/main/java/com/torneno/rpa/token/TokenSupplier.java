package com.torneno.rpa.token;

/**
 * Source of an auth token; MemoizedTokenSupplier returns null when none is found.
 */
public interface TokenSupplier {
    /**
     * Get the token for authentication.
     * @return token as a string.
     */
    String getToken();
}

// Stand-in of the host platform's exception of user tokens, not the real thing.
package com.torneno.security.auth.token;

public class UserTokenException extends Exception {
    public UserTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}

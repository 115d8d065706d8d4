// Stand-in of the host platform's check of a decrypted user token, not the real thing.
package com.torneno.security.auth.token;

public interface UserTokenValidator {
    void validate(UserToken token) throws Exception;
}

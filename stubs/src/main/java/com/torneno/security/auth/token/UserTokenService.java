// Stand-in of the host platform's user token service: encrypts username and time, and on validation decrypts and checks them, not the real thing.
package com.torneno.security.auth.token;

import com.torneno.encryption.InternalEncryptionService;
import com.torneno.suite.SuiteConfiguration;

public class UserTokenService {
    private static final String SEPARATOR = "\n";
    private final InternalEncryptionService encryptionService;
    private final UserTokenValidator validator;

    public UserTokenService(InternalEncryptionService encryptionService, UserTokenValidator validator,
        SuiteConfiguration suiteConfiguration) {
        this.encryptionService = encryptionService;
        this.validator = validator;
    }

    public String generateEncryptedToken(String username) throws UserTokenException {
        try {
            return encryptionService.encrypt(username + SEPARATOR + System.currentTimeMillis());
        } catch (Exception e) {
            throw new UserTokenException("Could not make a token for " + username, e);
        }
    }

    public String validateEncryptedTokenAndGetUsername(String encryptedToken) throws Exception {
        String plain = encryptionService.decrypt(encryptedToken);
        int at = plain.lastIndexOf(SEPARATOR);
        UserToken token = new UserToken(plain.substring(0, at), Long.valueOf(plain.substring(at + 1)));
        validator.validate(token);
        return token.getUsername();
    }
}

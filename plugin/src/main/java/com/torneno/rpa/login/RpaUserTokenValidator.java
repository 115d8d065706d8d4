/*
 * Checks a decoded login token in two steps: its creation time must fall within the last
 * MAX_COOKIE_AGE_SECONDS, then the named user's profile must have active status; any failure is
 * signalled by an IllegalStateException thrown out of validate.
 */
package com.torneno.rpa.login;

import com.torneno.security.auth.token.UserToken;
import com.torneno.security.auth.token.UserTokenValidator;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;

/**
 * Simply ensures the user exists and is active and that the token generation time is recent
 */

public class RpaUserTokenValidator implements UserTokenValidator {

  /**
   * The login handler also uses this as the cookie max age; the time check converts it to
   * milliseconds, so 60 gives a 60000 ms window.
   */
  public static final int MAX_COOKIE_AGE_SECONDS = 60;
  private UserProfileService userProfileService;

  public RpaUserTokenValidator(UserProfileService userProfileService) {
    this.userProfileService = userProfileService;
  }

  public void validate(UserToken userToken) throws Exception {
    validateTokenTime(userToken);
    validateTokenUser(userToken);
  }

  private void validateTokenUser(UserToken userToken) {
    String username = userToken.getUsername();
    UserProfile user = userProfileService.getUser(username);
    // status 1 means the user is active
    if (user.getStatus() != 1) {
      throw new IllegalStateException("User is not active: " + username);
    }
  }

  private void validateTokenTime(UserToken userToken) {
    Long tokenTime = userToken.getTokenTime();
    if (tokenTime > System.currentTimeMillis()) {
      throw new IllegalStateException("Token is from the future: " + tokenTime);
    }
    // Example: with the clock at 100000 ms, a token made at 30000 ms is older than the 40000 ms
    // cutoff and is rejected.
    if (tokenTime < (System.currentTimeMillis() - (MAX_COOKIE_AGE_SECONDS * 1000))) {
      throw new IllegalStateException("Token is expired: " + tokenTime);
    }
  }
}

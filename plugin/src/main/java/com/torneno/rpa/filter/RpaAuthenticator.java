/*
 * Checks the token in an RPA authentication against the one from the TokenSupplier and, on a
 * match, loads the profile of the user named by the principal. The profile lookup runs under the
 * admin context.
 */
package com.torneno.rpa.filter;

import com.torneno.rpa.token.TokenSupplier;
import com.torneno.security.auth.AppianRpaConstants;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;

import org.springframework.security.core.Authentication;

public class RpaAuthenticator {

  private final UserProfileService userProfileService;
  private final TokenSupplier tokenSupplier;

  public RpaAuthenticator(UserProfileService userProfileService, TokenSupplier tokenSupplier) {
    this.userProfileService = userProfileService;
    this.tokenSupplier = tokenSupplier;
  }

  /**
   * Verify that the correct Token was passed. The user uuid is not part of the token; it is taken from the
   * authentication principal.
   */
  public UserProfile authenticate(Authentication authentication) {
    String serverToken = tokenSupplier.getToken();

    String jwsString = (String) authentication.getCredentials();
    // Strips the auth scheme prefix by length alone; credentials shorter than the prefix make
    // substring throw StringIndexOutOfBoundsException.
    String clientToken = jwsString.substring(AppianRpaConstants.RPA_AUTH_SCHEME.length());

    //Verify claims
    if (!serverToken.equals(clientToken)) {
      throw new RpaAuthException("Authorization header value is invalid: " + clientToken);
    }

    // Reached only when the two tokens are equal.
    String userUid = (String) authentication.getPrincipal();
    return SpringSecurityContextHelper.runAsAdmin(() -> userProfileService.getUserByUuid(userUid));
  }
}

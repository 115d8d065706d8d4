package com.torneno.rpa.login;

import com.torneno.ag.constant.Constants;
import com.torneno.core.configuration.FeatureToggles;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.token.UserTokenException;
import com.torneno.security.auth.token.UserTokenService;
import com.torneno.suiteapi.cfg.Configuration;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.HttpRequestHandler;

/**
 * Request handler for initiating login through the rpaServer SSO
 * <p>
 * Generates tokens for user supplied by the user supplier
 * Then redirects the user to the targetUrl (typically /rpa) with a short-lived token cookie.
 * <p>
 * Only requests using HTTP GET are permitted
 * <p>
 * only users with Sys Admin profile or Designers or RPA Operations Managers group membership are permitted to use
 * this endpoint.
 */
public class AppianRpaLoginRequestHandler implements HttpRequestHandler {

  private static Logger LOG = Logger.getLogger(AppianRpaLoginRequestHandler.class);

  private final UserTokenService userTokenService;
  private final Supplier<String> userSupplier;
  private final GroupServiceHelper groupServiceHelper;
  private final String targetUrl;
  private final boolean isSecure;
  private final UserProfileService userProfileService;

  public AppianRpaLoginRequestHandler(UserTokenService userTokenService,
                                      Configuration configuration,
                                      Supplier<String> userSupplier,
                                      UserProfileService userProfileService,
                                      GroupServiceHelper groupServiceHelper,
                                      FeatureToggles featureToggleConfiguration) {
    this.userTokenService = userTokenService;
    this.userSupplier = userSupplier;
    this.groupServiceHelper = groupServiceHelper;
    String targetUrl = featureToggleConfiguration.getInternalRpaUrl();
    if (targetUrl == null) {
      this.targetUrl = configuration.getScheme() + "://" + configuration.getServerAndPort() + "/rpa/";
    } else {
      this.targetUrl = targetUrl;
    }

    // The Secure flag follows the configured scheme, not the scheme of the incoming request.
    isSecure = configuration.getScheme().equalsIgnoreCase("https");
    this.userProfileService = userProfileService;
  }

  public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // Any method other than GET gets 403 before the user is resolved or a token is created.
    if (!HttpMethod.GET.matches(request.getMethod())) {
      response.sendError(HttpStatus.FORBIDDEN.value());
      LOG.debug("This endpoint only accepts GET request, received: " + request.getMethod());
      return;
    }
    String username = userSupplier.get();
    // Authorization runs before token generation, so rejected users never have a token minted.
    if (!isAdminOrDesignerUserOrOpsMgr(username)) {
      LOG.debug("Only Designers or Admins may use this endpoint");
      response.sendError(HttpStatus.FORBIDDEN.value());
      return;
    }

    try {
      LOG.debug("Redirecting user: " + username + " to /rpa");
      // SSO Token to log the user in
      Cookie cookie = new Cookie("RPA-SSO-TOKEN", userTokenService.generateEncryptedToken(username));

      // To prevent XSS
      cookie.setHttpOnly(true);
      // secure only when served over https
      cookie.setSecure(isSecure);
      // Limits the cookie to requests under /rpa/.
      cookie.setPath("/rpa/");
      // The validator rejects the token after MAX_COOKIE_AGE_SECONDS whatever the cookie age is set
      // to.
      cookie.setMaxAge(RpaUserTokenValidator.MAX_COOKIE_AGE_SECONDS);

      // The cookie must be added before sendRedirect, because sendRedirect commits the response.
      response.addCookie(cookie);
      LOG.debug("Redirecting user: " + username + " to " + targetUrl);
      response.sendRedirect(targetUrl);

    } catch (UserTokenException e) {
      LOG.error("Failed to create token for user", e);
      response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value());
    }
  }

  private boolean isAdminOrDesignerUserOrOpsMgr(String username) {
    // The user type is checked first, so sys admins skip the group lookup entirely.
    if (UserProfile.USER_TYPE_SYS_ADMIN.equals(userProfileService.getUser(username).getUserTypeId())) {
      // all sysadmin can use this endpoint even if they're not part of the designers group
      return true;
    }
    // The helper returns one boolean per group, in the order given. These are boxed so they can be
    // streamed, and any true grants access.
    try {
      // normal users in the designers or RPA operations managers group are allowed to use this endpoint
      return Arrays.asList(ArrayUtils.toObject(groupServiceHelper.isUserMemberOfAuthGroups(
          username,
          new String[]{Constants.UUID_GROUP_ROLE_DESIGNERS, Constants.UUID_GROUP_ROLE_RPA_OPERATIONS_MANAGERS})))
        .stream().anyMatch(val -> val);
    } catch (InvalidGroupException e) {
      // An invalid group denies access instead of failing the request.
      LOG.error("Unable to determine if user should be able to use RPA", e);
      return false;
    }
  }
}

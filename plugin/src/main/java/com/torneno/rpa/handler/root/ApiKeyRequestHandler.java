/*
 * Servlet request handler that resolves the user behind an API key. The raw request body is taken
 * as the key and wrapped in an ApiKeyAuthToken tagged with web API login details. The token is
 * passed to the authenticator, and the resulting username is rendered by UserResponseGenerator and
 * written to the response. supports routes only requests whose v1 path holds the API-key user
 * segment at its configured index.
 */
package com.torneno.rpa.handler.root;

import com.torneno.apikey.runtime.ApiKeyAuthToken;
import com.torneno.apikey.runtime.ApiKeyAuthenticator;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.user.UserResponseGenerator;
import com.torneno.rpa.utils.PathParser;
import com.torneno.security.auth.AuthenticationDetails;
import com.torneno.security.auth.LoginEntryPoint;
import com.torneno.suiteapi.personalization.UserProfile;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class ApiKeyRequestHandler extends AbstractRequestHandler {

  private static Logger LOG = Logger.getLogger(ApiKeyRequestHandler.class);

  private final UserResponseGenerator userResponseGenerator;
  private final ApiKeyAuthenticator<UserProfile> apiKeyAuthenticator;
  private final PathParser pathParser;

  public ApiKeyRequestHandler(ContextFacade contextFacade,
      UserResponseGenerator userResponseGenerator,
      ApiKeyAuthenticator<UserProfile> apiKeyAuthenticator, PathParser pathParser) {
    super(contextFacade);
    this.userResponseGenerator = userResponseGenerator;
    this.apiKeyAuthenticator = apiKeyAuthenticator;
    this.pathParser = pathParser;
  }

  @Override
  public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    // The entire body, not a parameter or header, is the token. An empty or null body gets 400 Bad
    // Request before any authentication is tried.
    String token = IOUtils.toString(request.getReader());
    if (Strings.isNullOrEmpty(token)) {
      LOG.warn("Request did not contain token in the body");
      response.sendError(HttpStatus.BAD_REQUEST.value());
      return;
    }
    try {
      ApiKeyAuthToken apiKeyAuthToken = new ApiKeyAuthToken(token);
      // Details built from the request and the WEB_API entry point travel with the token into
      // authenticate.
      apiKeyAuthToken.setDetails(new AuthenticationDetails(request, LoginEntryPoint.WEB_API));
      UserProfile userProfile = apiKeyAuthenticator.authenticate(apiKeyAuthToken);
      response.getWriter().write(userResponseGenerator.generate(userProfile.getUsername()));
    } catch (Exception e) {
      LOG.error("Failed to find user based on API key", e);
      response.sendError(HttpStatus.UNAUTHORIZED.value());
    }
  }

  @Override
  public boolean supports(HttpServletRequest request) {
    return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.APIKEY_USER_PATH_PARAM, PathIndices.APIKEY_REQUEST_TYPE_INDEX);
  }
}

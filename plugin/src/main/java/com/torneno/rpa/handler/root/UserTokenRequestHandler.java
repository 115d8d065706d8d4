/*
 * Servlet request handler that turns an encrypted user token, sent as a POST body, into user
 * information. Requests with any other method are refused. The body goes to UserTokenService for
 * validation and username lookup, and the username is rendered by UserResponseGenerator into the
 * response, the same generator type the API-key handler uses.
 */
package com.torneno.rpa.handler.root;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.user.UserResponseGenerator;
import com.torneno.rpa.utils.PathParser;
import com.torneno.security.auth.token.UserTokenService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class UserTokenRequestHandler extends AbstractRequestHandler {

  private static Logger LOG = Logger.getLogger(UserTokenRequestHandler.class);

  private UserTokenService userTokenService;
  private UserResponseGenerator userResponseGenerator;
  private PathParser pathParser;

  public UserTokenRequestHandler(ContextFacade contextFacade,
      UserTokenService userTokenService,
      UserResponseGenerator userResponseGenerator,
      PathParser pathParser) {
    super(contextFacade);
    this.userTokenService = userTokenService;
    this.userResponseGenerator = userResponseGenerator;
    this.pathParser = pathParser;
  }

  @Override
  public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    // Only POST is accepted. Any other method gets 403 Forbidden rather than 405, and the body is
    // never read.
    if (!HttpMethod.POST.matches(request.getMethod())) {
      LOG.warn("Received request with invalid method: " + request.getMethod()
          + " only POST is supported for this endpoint");
      response.sendError(HttpStatus.FORBIDDEN.value());
      return;
    }
    try {
      // The whole body is read as the encrypted token, and a validation failure surfaces as an
      // exception handled below.
      String username =
          userTokenService.validateEncryptedTokenAndGetUsername(
              IOUtils.toString(request.getReader()));
      LOG.debug("Received User Token for " + username);
      response.getWriter().write(userResponseGenerator.generate(username));
    } catch (Exception e) {
      LOG.error("Failed to retrieve user information from user token", e);
      response.sendError(HttpStatus.FORBIDDEN.value());
    }
  }

  @Override
  public boolean supports(HttpServletRequest request) {
    return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.LOGIN_USER_PATH_PARAM, PathIndices.LOGIN_REQUEST_TYPE_INDEX);
  }
}

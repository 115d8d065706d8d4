/*
 * Entry point for each request it receives. It sets a JSON content type and rejects any request
 * whose Authorization header does not carry the supplied token. It then asks RequestDispatcher for
 * the first handler that supports the request and runs it. Failures become JSON error bodies
 * through ErrorReporter, with US-locale messages: bad or missing credentials give 401, and
 * RpaServletException gives 400, including the dispatcher's "request not supported" error when no
 * handler matches. Any other exception is logged and gives 500.
 */
package com.torneno.rpa;

import com.torneno.rpa.dispatcher.RequestDispatcher;
import com.torneno.rpa.errors.ErrorReporter;
import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.handler.RequestHandler;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.HttpRequestHandler;

public class AppianRpaRequestHandler implements HttpRequestHandler {

  private static final Logger LOG = Logger.getLogger(AppianRpaRequestHandler.class);

  public static final String BASIC_AUTH_PREFIX = "Basic ";
  public static final String BEARER_AUTH_PREFIX = "Bearer ";

  private TokenSupplier authTokenSupplier;
  private RequestDispatcher requestDispatcher;
  private final ErrorReporter errorReporter;

  AppianRpaRequestHandler(TokenSupplier authTokenSupplier, RequestDispatcher requestDispatcher,
      ErrorReporter errorReporter) {
    this.authTokenSupplier = authTokenSupplier;
    this.requestDispatcher = requestDispatcher;
    this.errorReporter = errorReporter;
  }

  public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
    // Set before any branch, so error bodies written by ErrorReporter also go out as JSON.
    resp.setContentType(ContentType.APPLICATION_JSON.getMimeType());

    // Authentication runs before dispatch, so no handler is ever reached by an unauthenticated
    // request.
    if (!isAuthenticatedRequest(req)) {
      errorReporter.reportErrorUSLocale(HttpStatus.UNAUTHORIZED,
          req,
          resp,
          ErrorCode.RPA_NO_AUTHENTICATION);
      return;
    }

    try {
      RequestHandler handler = requestDispatcher.dispatch(req);

      handler.handleRequest(req, resp);
    } catch (RpaServletException e) {
      errorReporter.reportErrorUSLocale(HttpStatus.BAD_REQUEST,
          req,
          resp,
          e);
    } catch (Exception e) {
      LOG.error("Exception occurred in entry point request handler: ", e);
      // Only the exception message becomes a format argument of the error text; the stack trace
      // goes to the log only.
      errorReporter.reportErrorUSLocale(HttpStatus.INTERNAL_SERVER_ERROR,
          req,
          resp,
          ErrorCode.RPA_UNKNOWN_ERROR,
          e.getMessage());
    }
  }

  /**
   * Passes only a header of the form "Basic <token>" whose text after the prefix equals the
   * supplied token exactly. For example, with token "abc", "Basic abc" passes, while "Bearer abc"
   * and "Basic abc " fail. The text after the prefix is compared as-is, without Base64 decoding.
   */
  private boolean isAuthenticatedRequest(HttpServletRequest req) {
    String headerAuth = req.getHeader(HttpHeaders.AUTHORIZATION);

    if (headerAuth != null && headerAuth.startsWith(BASIC_AUTH_PREFIX)) {
      String token = authTokenSupplier.getToken();
      // A null or empty token rejects every request, so a bare "Basic " header can never match an
      // empty token.
      if (Strings.isNullOrEmpty(token)) {
        return false;
      }

      // MessageDigest.isEqual compares the whole byte arrays rather than stopping at the first
      // differing byte.
      return MessageDigest.isEqual(token.getBytes(StandardCharsets.UTF_8),
          headerAuth.substring(BASIC_AUTH_PREFIX.length()).getBytes(StandardCharsets.UTF_8));
    }
    return false;
  }
}

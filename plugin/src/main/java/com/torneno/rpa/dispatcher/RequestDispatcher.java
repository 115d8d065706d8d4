package com.torneno.rpa.dispatcher;

import com.torneno.rpa.errors.RpaServletException;
import com.torneno.rpa.handler.RequestHandler;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Appian RPA servlet parses incoming request path and intercepts urls of
 * http://(root):<port>/rpa/* in order to handle RPA. An incoming request hits
 * the servlet endpoint of @AppianRpaRequestHandler and is forwarded to that class'
 * handleRequest() method. This class, @RequestDispatcher, then delegates
 * the request to the appropriate handler based on the incoming path.
 */
public class RequestDispatcher {

  private static Logger LOG = Logger.getLogger(RequestDispatcher.class);

  /**
   * Order matters. The first handler whose supports() returns true wins, so a narrower handler
   * must come before a broader one that also matches.
   */
  private List<RequestHandler> handlers;

  public RequestDispatcher(List<RequestHandler> handlers) {
    this.handlers = handlers;
  }

  /**
   * Throws RPA_REQUEST_NOT_SUPPORTED when no handler matches, which includes an empty list.
   * AppianRpaRequestHandler turns this into 400.
   */
  public RequestHandler dispatch(HttpServletRequest request) throws RpaServletException {
    for (RequestHandler handler : handlers) {
      if (handler.supports(request)) {
        LOG.debug("Handler: " + handler.getClass() + " supports request: "
          + request.getRequestURI());
        return handler;
      } else {
        LOG.debug("Handler: " + handler.getClass() + " did not support request: "
          + request.getRequestURI());
      }
    }

    throw new RpaServletException(ErrorCode.RPA_REQUEST_NOT_SUPPORTED);
  }

}

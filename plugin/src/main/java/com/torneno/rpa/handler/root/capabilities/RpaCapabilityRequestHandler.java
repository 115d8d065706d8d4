/*
 * Servlet request handler that reports the features this server supports. It wraps the list from
 * RpaSupportedCapabilities in a one-key map and writes it as JSON, so a client receives
 * {"capabilities": [...]}. supports picks requests whose v1 path carries the capabilities segment
 * at its index.
 */
package com.torneno.rpa.handler.root.capabilities;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.utils.PathParser;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RpaCapabilityRequestHandler extends AbstractRequestHandler {

  public static final String CAPABILITIES_KEY = "capabilities";

  private final PathParser pathParser;
  private final RpaSupportedCapabilities rpaSupportedCapabilities;
  /**
   * A single Gson instance is shared across requests, which is fine because Gson is thread-safe
   * once built.
   */
  public static final Gson GSON = new Gson();

  public RpaCapabilityRequestHandler(ContextFacade contextFacade,
      PathParser pathParser, RpaSupportedCapabilities rpaSupportedCapabilities) {
    super(contextFacade);
    this.pathParser = pathParser;
    this.rpaSupportedCapabilities = rpaSupportedCapabilities;
  }

  @Override
  public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // The request itself is not inspected here. Every matching request gets the same list, in the
    // list's own order.
    Map<String, List<String>> capabilities = ImmutableMap
        .of(CAPABILITIES_KEY, rpaSupportedCapabilities.getSupportedCapabilities());

    String json = GSON.toJson(capabilities);
    response.getWriter().write(json);
  }

  @Override
  public boolean supports(HttpServletRequest request) {
    return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.CAPABILITIES_PATH_PARAM, PathIndices.CAPABILITY_REQUEST_TYPE_INDEX);
  }
}

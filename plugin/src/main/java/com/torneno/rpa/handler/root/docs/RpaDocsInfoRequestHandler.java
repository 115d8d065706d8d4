/*
 * Servlet request handler that returns the documentation link for a client's RPA version. The
 * version is read from a fixed path index and looked up in SuiteConfiguration. The link is wrapped
 * in RpaDocsInfo and written as JSON of the form {"url": ...}. supports selects requests whose v1
 * path has the docs segment at its index.
 */
package com.torneno.rpa.handler.root.docs;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.facade.ContextFacade;
import com.torneno.rpa.handler.AbstractRequestHandler;
import com.torneno.rpa.utils.PathParser;
import com.torneno.suite.SuiteConfiguration;
import com.google.gson.Gson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class RpaDocsInfoRequestHandler extends AbstractRequestHandler {

  private static Logger LOG = Logger.getLogger(RpaDocsInfoRequestHandler.class);

  public static final String DOCS_INFO_KEY = "docs";

  private final PathParser pathParser;
  private final SuiteConfiguration suiteConfiguration;

  public static final Gson GSON = new Gson();

  public RpaDocsInfoRequestHandler(ContextFacade contextFacade,
      PathParser pathParser, SuiteConfiguration suiteConfiguration) {
    super(contextFacade);
    this.pathParser = pathParser;
    this.suiteConfiguration = suiteConfiguration;
  }

  @Override
  public void handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    String rpaVersion = pathParser.getPathAtIndex(request, PathIndices.DOCS_INFO_REQUEST_RPA_VERSION_INDEX);

    // When no version segment is found at that index, the request is rejected with 400 Bad Request
    // and nothing is looked up.
    if (rpaVersion == null) {
      LOG.warn("Request did not contain RPA Version in the expected path index");
      response.sendError(HttpStatus.BAD_REQUEST.value());
      return;
    }

    RpaDocsInfo docsInfo = new RpaDocsInfo(suiteConfiguration.getRpaDocumentationLink(rpaVersion));

    // With Gson's default settings a null link leaves out the url field, so the response is just
    // {}.
    String json = GSON.toJson(docsInfo);
    response.getWriter().write(json);
  }

  @Override
  public boolean supports(HttpServletRequest request) {
    return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.DOCS_INFO_PATH_PARAM, PathIndices.DOCS_INFO_REQUEST_TYPE_INDEX);
  }
}

/*
 * Health-check endpoint that writes the plain text OK for requests whose v1 path has the ping
 * segment at the ping index. It implements RequestHandler directly, so it runs without the
 * security context swap done by AbstractRequestHandler.
 */
package com.torneno.rpa.handler.test;

import com.torneno.rpa.constants.PathIndices;
import com.torneno.rpa.constants.PathParameters;
import com.torneno.rpa.handler.RequestHandler;
import com.torneno.rpa.utils.PathParser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PingRequestHandler implements RequestHandler {
    private static final String OK = "OK";

    private PathParser pathParser;

    public PingRequestHandler(PathParser pathParser) {
        this.pathParser = pathParser;
    }

    @Override
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        // Writes the body without setting a status or content type, leaving both at the container
        // defaults.
        response.getWriter().write(OK);
    }

    @Override
    public boolean supports(HttpServletRequest request) {
        // Matches only when the ping path parameter sits at PING_REQUEST_TYPE_INDEX of a v1 path.
        return pathParser.requestV1ContainsPathAtIndex(request, PathParameters.PING_PATH_PARAM, PathIndices.PING_REQUEST_TYPE_INDEX);
    }
}

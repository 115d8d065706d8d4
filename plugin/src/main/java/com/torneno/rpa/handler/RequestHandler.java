/*
 * Contract for one endpoint: supports says whether this handler accepts a request, and
 * handleRequest writes the response for a request it accepts.
 */
package com.torneno.rpa.handler;

import com.torneno.rpa.errors.RpaServletException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestHandler {
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws IOException, RpaServletException;

    public boolean supports(HttpServletRequest request);
}

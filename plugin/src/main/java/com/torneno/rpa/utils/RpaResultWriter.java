/*
 * Wraps an already serialized JSON value under a single key and writes it to the servlet response
 * in UTF-8.
 */
package com.torneno.rpa.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class RpaResultWriter {

  public static final String RESULT_KEY = "result";

  public void writeResultJson(final String jsonResult, final HttpServletResponse resp) throws IOException {
    resp.setCharacterEncoding(StandardCharsets.UTF_8.toString());
    // The value is inserted verbatim, so passing [1,2] writes {"result":[1,2]}.
    resp.getWriter().write(String.format("{\"%s\":%s}", RESULT_KEY, jsonResult));
  }


}

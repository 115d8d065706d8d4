/*
 * Gson serializes this into a JSON object with a single url field.
 */
package com.torneno.rpa.handler.root.docs;

public class RpaDocsInfo {

  private final String url;

  public RpaDocsInfo(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}

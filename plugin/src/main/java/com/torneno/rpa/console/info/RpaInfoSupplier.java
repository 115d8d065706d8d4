/*
 * Fetches the RPA console version over HTTP. The base URL is built once in the constructor from
 * the internal name supplier plus "/rpa/rest/". getRpaInfo runs the request as admin and sends a
 * bearer token from the token supplier. Any non-200 status or any exception yields an
 * RpaConsoleInfo with a null version, so callers must treat a null version as failure.
 */
package com.torneno.rpa.console.info;

import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.token.TokenSupplier;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.google.gson.Gson;

import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RpaInfoSupplier {

  private static final String RPA_INFO_PATH = "tk/oo/console/info";
  private final String baseRpaUrl;
  private TokenSupplier authTokenSupplier;

  /** Constructor */
  public RpaInfoSupplier(
    final TokenSupplier authTokenSupplier,
    final RpaInternalNameSupplier rpaInternalNameSupplier
  ) {
    // Resolved once at construction, so this instance keeps using the same base URL for every
    // request.
    this.baseRpaUrl = rpaInternalNameSupplier.get() + "/rpa/rest/";
    this.authTokenSupplier = authTokenSupplier;
  }

  /** Method for RPA security context's admin to get the info of RPA of this environment */
  public RpaConsoleInfo getRpaInfo() {
    return SpringSecurityContextHelper.runAsAdmin(() -> getRpaInfoRequest());
  }

  private RpaConsoleInfo getRpaInfoRequest() {
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      final HttpGet request = new HttpGet();
      request.setHeader("Authorization", "Bearer " + this.authTokenSupplier.getToken());

      URI uri = new URI(this.baseRpaUrl + RPA_INFO_PATH);
      request.setURI(uri);

      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
        return new RpaConsoleInfo();
      }

      // Expects a JSON object whose "result" object contains "version"; if either is missing, the
      // NullPointerException is caught below and reported as a null version.
      Map map = (new Gson()).fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), Map.class);
      Map results = (Map) map.get("result");
      return new RpaConsoleInfo(results.get("version").toString());
    } catch (Exception e) {
      return new RpaConsoleInfo();
    }

  }
}

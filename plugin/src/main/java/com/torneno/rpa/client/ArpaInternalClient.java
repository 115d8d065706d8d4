/*
 * Makes one-off calls to internal RPA endpoints: enabling executions, ending a user's browser
 * session, a heartbeat, and pushing user updates. Each method resolves a relative path against
 * baseUrl by plain concatenation, so baseUrl needs its trailing slash. Each method also opens its
 * own HTTP client, which try-with-resources closes before the method returns. The enable and
 * heartbeat calls use retryClient, which keeps resending at waitInterval until a status from 200
 * to 300 arrives or maxWait has passed. The other two calls send once.
 */
package com.torneno.rpa.client;

import com.torneno.rpa.model.UserSyncRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class ArpaInternalClient {

  private static final Logger LOG = Logger.getLogger(ArpaInternalClient.class);
  /**
   * serializeNulls writes null fields of each UserSyncRequest as explicit JSON nulls instead of
   * dropping them.
   */
  private static final Gson JSON_SERIALIZER = new GsonBuilder().serializeNulls().create();

  private static final String RPA_HEARTBEAT_PATH = "console/heartbeat";
  private static final String RPA_UPDATEUSER_PATH = "tk/oo/user/updateUserInfo";
  private static final String RPA_ENABLE_PATH = "tk/oo/console/executions";

  private static final String RPA_LOGOUT_PATH = "tk/oo/user/killBrowserSession/";

  /**
   * PUTs a fixed JSON body with enable set to true, retrying through retryClient on failing
   * statuses.
   */
  public HttpResponse callRpaExecutionEndPoint(long waitInterval, long maxWait, String baseUrl, String token) throws URISyntaxException, IOException {

    HttpPut request = new HttpPut();
    request.setHeader("Authorization", "Bearer " + token);

    URI uri = new URI(baseUrl + RPA_ENABLE_PATH);
    request.setURI(uri);
    StringEntity postJson = new StringEntity("{\"enable\": true, \"message\": \"Kestrelworks has successfully booted up\"}");
    postJson.setContentType(ContentType.APPLICATION_JSON.getMimeType());
    request.setEntity(postJson);

    try (CloseableHttpClient client = retryClient(waitInterval, maxWait, uri)) {
      return client.execute(request);
    }
  }

  /**
   * GET with userUuid appended directly after the trailing slash of RPA_LOGOUT_PATH; it is sent
   * once, with no retry.
   */
  public HttpResponse callRpaLogoutInternalEndPoint(String userUuid, String baseUrl, String token) throws URISyntaxException, IOException {

    HttpGet request = new HttpGet();
    request.setHeader("Authorization", "Bearer " + token);
    request.setURI(new URI(baseUrl + RPA_LOGOUT_PATH + userUuid));

    try (CloseableHttpClient client =  HttpClients.createDefault()) {
      return client.execute(request);
    }
  }

  /**
   * Unlike the other calls, this one sends no Authorization header.
   */
  public HttpResponse callRpaHeartBeatEndPoint(long waitInterval, long maxWait, String baseUrl) throws URISyntaxException, IOException {
    HttpGet request = new HttpGet();

    URI uri = new URI(baseUrl + RPA_HEARTBEAT_PATH);
    request.setURI(uri);

    try (CloseableHttpClient httpClient = retryClient(waitInterval, maxWait, uri)) {
      return httpClient.execute(request);
    }
  }

  public HttpResponse callRpaUpdateUserEndPoint(List<UserSyncRequest> userSyncRequests, String baseUrl, String token) throws URISyntaxException, IOException {
    HttpPost request = new HttpPost();
    request.setHeader("Authorization", "Bearer " + token);

    URI uri = new URI(baseUrl + RPA_UPDATEUSER_PATH);
    request.setURI(uri);
    StringEntity postJson = new StringEntity(JSON_SERIALIZER.toJson(userSyncRequests));
    // The content type is set on the entity so the request carries Content-Type application/json.
    postJson.setContentType(ContentType.APPLICATION_JSON.getMimeType());
    request.setEntity(postJson);

    try (CloseableHttpClient client = HttpClients.createDefault()) {
      return client.execute(request);
    }
  }

  /**
   * startTimeMs is taken when the client is built, not per attempt, so maxWait bounds the whole
   * series of resends. For example, with waitInterval 5000 and maxWait 30000, resends come about
   * every 5 s, and no resend is decided after 30 s.
   */
  private CloseableHttpClient retryClient(long waitInterval, long maxWait, URI uri) {
    // http client that retries failed requests at a fixed interval until the max wait has passed
    long startTimeMs = System.currentTimeMillis(); // keep track here
    return HttpClients.custom()
        .setServiceUnavailableRetryStrategy(new RpaUnavailableRetryStrategy(
            startTimeMs,
            maxWait,
            uri,
            waitInterval)
        ).build();
  }

  /**
   * Consulted by the HTTP client after each response; when it returns true, the client waits
   * getRetryInterval milliseconds and sends the request again.
   */
  private static class RpaUnavailableRetryStrategy implements ServiceUnavailableRetryStrategy {

    private final long startTimeMs;
    private final long maxWait;
    private final URI uri;
    private final long waitInterval;

    public RpaUnavailableRetryStrategy(long startTimeMs,
                                       long maxWait,
                                       URI uri,
                                       long waitInterval) {
      this.startTimeMs = startTimeMs;
      this.maxWait = maxWait;
      this.uri = uri;
      this.waitInterval = waitInterval;
    }

    @Override
    public boolean retryRequest(HttpResponse httpResponse,
                                int executionCount,
                                HttpContext httpContext) {
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      // Statuses 200 through 300 inclusive count as success. executionCount is not used, so the
      // number of attempts is bounded only by time.
      boolean responseSuccessful = statusCode >= 200 && statusCode <= 300;
      boolean waitTimeLeft = startTimeMs + maxWait > System.currentTimeMillis();
      boolean shouldRetry = !responseSuccessful && waitTimeLeft; // retry on a fail, if there is time left

      if (shouldRetry) {
        LOG.error("retrying due to failed request: " + uri);
      } else {
        // This branch also runs for a failing status once the time has run out.
        LOG.info("successful request: " + uri);
      }

      return shouldRetry;
    }

    @Override
    public long getRetryInterval() {
      return waitInterval;
    }
  }

}

/*
 * Wraps authenticated HTTP calls to the RPA server: fetching a robot execution's result, fetching
 * it with workflow variables, registering a rerun callback token, and asking for a re-execution.
 * Each request is built from serverAndPort plus one of the path constants, carries a Bearer header
 * made from apiKey, and goes through the one CloseableHttpClient passed in at construction. The
 * two result fetches pass the response through handleErrorStatus before reading the body, so a
 * non-200 status throws instead of being parsed. The token and re-execute calls catch their
 * failures, log them, and return 0 or null.
 */
package com.torneno.rpa.client;

import com.torneno.rpa.client.model.EResult;
import com.torneno.rpa.client.model.RestResponse;
import com.torneno.rpa.client.model.RobotResultDTO;
import com.torneno.rpa.client.model.RobotResultWithWFVarDTO;
import com.torneno.rpa.conversion.variables.RobotResultWithVarSerializer;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Client for integral use on the ARPA Java plugin
 */
public class ArpaClient {

  /**
   * Including the curly braces makes it look like a param
   */
  static final String EXEC_ID_TOKEN = "{EXEC_ID}";
  /**
   * Url for execution results
   */
  static final String EXECUTION_RESULT_RESPONSE_PATH = "/rpa/rest/robot/detailedResult?executionId=" + EXEC_ID_TOKEN;

  /**
   * Url for execution results together with workflow variables
   */
  static final String EXECUTION_RESULT_WITH_WF_VAR_RESPONSE_PATH = "/rpa/rest/oo/robot/resultWithVars";


  /**
   * Url to register and rerun smart service callback
   */
  static final String REGISTER_SMARTSERVICE_TOKEN_PATH 
      = "/rpa/rest/internal/oo/execution/" + EXEC_ID_TOKEN + "/rerunSmartServiceCallback";
  
  /**
   * Url to call for rerunning
   */
  static final String REEXECUTE_PATH = "/rpa/rest/oo/robot/reexecute";

  private static final Logger LOG = Logger.getLogger(ArpaClient.class);

  /**
   * Prefix joined with apiKey to form the Authorization header value of every request in this
   * class.
   */
  private static final String BEARER = "Bearer ";

  /**
   * Reused by every call; each response is closed by try-with-resources, while the client itself
   * stays open for later calls.
   */
  private final CloseableHttpClient httpClient;
  private final String apiKey;
  private final String serverAndPort;
  /**
   * Used by getExecutionResultsWithWFVars to parse the same body twice: once as a RestResponse
   * envelope to check the outcome, and once for the result payload.
   */
  private final RobotResultWithVarSerializer robotResultWithVarSerializer;
  
  private final Gson gson;

  public ArpaClient(CloseableHttpClient httpClient,
                    String apiKey,
                    String serverAndPort,
                    RobotResultWithVarSerializer robotResultWithVarSerializer) {
    this.httpClient = httpClient;
    this.apiKey = apiKey;
    this.serverAndPort = serverAndPort;
    this.robotResultWithVarSerializer = robotResultWithVarSerializer;
    this.gson = new Gson();
  }

  /**
   * PUTs {"token": token} to the rerun-callback path, with the URL-encoded execution id in place
   * of EXEC_ID_TOKEN. Returns the HTTP status code, or 0 when an IOException is thrown, because
   * responseCode keeps its initial value.
   */
  public int registerRerunSmartServiceToken(String executionId, String token){

    int responseCode = 0;
    try {
      // URL-encoding turns an id such as "a b/c" into "a+b%2Fc", so it cannot change the path or
      // add query parameters.
      HttpPut put = new HttpPut(
          serverAndPort + REGISTER_SMARTSERVICE_TOKEN_PATH
              .replace(EXEC_ID_TOKEN,
                  URLEncoder.encode(executionId, StandardCharsets.UTF_8.name())));
      put.addHeader("Authorization", BEARER + apiKey);
      put.addHeader("Content-Type", "application/json");
      put.setEntity(new StringEntity(callbackTokenToPutBody(token), StandardCharsets.UTF_8));
      try (CloseableHttpResponse response = httpClient.execute(put)) {
        responseCode = response.getStatusLine().getStatusCode();
      }
    }catch (IOException e){
      LOG.error("Failed to register rerun smart service token", e);
    }

    return responseCode;

  }

  /**
   * GETs the detailed result and fails through handleErrorStatus on a non-200 status. It then
   * unwraps the RestResponse envelope with Gson and returns only its result; the envelope's
   * invocation result is not checked here.
   */
  public RobotResultDTO getExecutionResults(String executionId) throws IOException {
    HttpGet request = new HttpGet(serverAndPort +
            EXECUTION_RESULT_RESPONSE_PATH
                    .replace(EXEC_ID_TOKEN, URLEncoder.encode(executionId,
                            StandardCharsets.UTF_8.name())));
    request.addHeader("Authorization", BEARER + apiKey);

    try (CloseableHttpResponse response = httpClient.execute(request)) {
      handleErrorStatus(response, executionId);
      HttpEntity entity = response.getEntity();
      Reader inputStreamReader = new InputStreamReader
          (entity.getContent(), StandardCharsets.UTF_8.name());
      // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
      // RobotResultDTO inside the envelope rather than a raw map.
      Type robotResultDtoType = new TypeToken<RestResponse<RobotResultDTO>>(){}.getType();
      RestResponse<RobotResultDTO> body = gson.fromJson(inputStreamReader, robotResultDtoType);

      return body.getResult();
    }
  }

  /**
   * POSTs {"executionId": id}. It throws RpaInvocationException when the envelope's invocation
   * result is not OK, and otherwise returns the deserialized result together with its workflow
   * variables.
   */
  public RobotResultWithWFVarDTO getExecutionResultsWithWFVars(String executionId) throws Exception {

    // Endpoint
    HttpPost httpPost = new HttpPost(serverAndPort + EXECUTION_RESULT_WITH_WF_VAR_RESPONSE_PATH);

    // Headers
    httpPost.setHeader("Authorization", BEARER + apiKey);
    httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

    // Body
    Map<String, Object> bodyMap = Maps.newHashMap();
    bodyMap.put("executionId", executionId);
    String bodyString = new Gson().toJson(bodyMap);
    httpPost.setEntity(new StringEntity(bodyString, StandardCharsets.UTF_8.name()));

    String jsonString;
    try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
      handleErrorStatus(response, executionId);
      HttpEntity   entity = response.getEntity();
      Reader inputStreamReader = new InputStreamReader (entity.getContent(), StandardCharsets.UTF_8);
      // The body is buffered into a String while the response is still open, because both
      // deserializations below run after it has been closed.
      jsonString = IOUtils.toString(inputStreamReader);
    }

    RestResponse restResponse = robotResultWithVarSerializer.deserializeRestResponse(new StringReader(jsonString));
    // Any outcome other than EResult.OK, including a missing (null) invocation result, is raised
    // with a map holding the server's result and its exceptionThrownText.
    if(EResult.OK != restResponse.getInvocationResult()){
      Map<String, Object> result = new HashMap<>();
      result.put("result",restResponse.getResult());
      result.put("exceptionThrownText",restResponse.getExceptionThrownText());
      throw new RpaInvocationException(restResponse.getInvocationResult(), result);
    }

    return  robotResultWithVarSerializer.deserializeResponseResult(new StringReader(jsonString));
  }

  private String callbackTokenToPutBody(String token){
    Map<String, String> body = new HashMap<>(1);
    body.put("token", token);
    return gson.toJson(body);
  }

  /**
   * Maps 503 to HttpServerErrorException so that callers can tell an unavailable server apart. Any
   * other non-200 status, even 201 or 204, becomes a plain RuntimeException naming the execution
   * id. A code unknown to HttpStatus makes valueOf throw IllegalArgumentException first.
   */
  private void handleErrorStatus(CloseableHttpResponse response, String executionId){
    HttpStatus statusCode = HttpStatus.valueOf(response.getStatusLine().getStatusCode());

    if(statusCode != HttpStatus.OK) {
      if (statusCode == HttpStatus.SERVICE_UNAVAILABLE) {
        throw new HttpServerErrorException(HttpStatus.SERVICE_UNAVAILABLE);
      } else {
        throw new RuntimeException("Could not retrieve execution results for execution: " + executionId);
      }
    }

  }

  /**
   * POSTs {"robotExecutionId": previousExecutionId} and returns the new id read from
   * result.robotExecutionId in the response. Any exception, including one from a response without
   * a result object, is logged and becomes null.
   */
  public String reexecuteRoboticProcess(String previousExecutionId){

    try {
      HttpPost post = new HttpPost(serverAndPort + REEXECUTE_PATH);
      post.addHeader("Authorization", BEARER + apiKey);
      post.addHeader("Content-Type", "application/json");
      post.setEntity(new StringEntity(getReexecutePayload(previousExecutionId)));
      try (CloseableHttpResponse response = httpClient.execute(post)) {
        return parseReexecuteResponsePayload(response.getEntity().getContent());
      }
    }catch (Exception e) {
      LOG.error("Failed to reexecute robotic process", e);
    }

    return null;
  }


  private String getReexecutePayload(String originalExecutionId){
    return gson.toJson(Collections.singletonMap("robotExecutionId", originalExecutionId));
  }

  private String parseReexecuteResponsePayload(InputStream responseInputStream) throws IOException {
    Reader inputStreamReader = new InputStreamReader(responseInputStream, StandardCharsets.UTF_8.name());
    // Gson reads untyped JSON into nested maps, so the result object is itself a Map; for
    // {"result":{"robotExecutionId":"e2"}} this returns "e2".
    Map<String, Object> responseMap = gson.fromJson(inputStreamReader, Map.class);
    return (String) ((Map)responseMap.get("result")).get("robotExecutionId");
  }
}

/*
 * Fetches robotic process execution results and registers rerun tokens with the RPA service for a
 * connected system, creating a new ArpaClient from the factory on each call. Results are mapped to
 * RoboticProcessExecutionResult, HTTP status failures become an error result, and the shared Gson
 * instance serialises rerun tokens to JSON.
 */
package com.torneno.rpa.process;

import com.torneno.rpa.client.ArpaClient;
import com.torneno.rpa.client.ArpaClientFactory;
import com.torneno.rpa.client.model.RobotResultDTO;
import com.google.gson.Gson;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;

public class ExecuteProcessCallbackHandlerImpl implements ExecuteProcessCallbackHandler {

  private static final Logger LOG = Logger.getLogger(ExecuteProcessCallbackHandlerImpl.class);
  private final ArpaClientFactory arpaClientFactory;
  private final Gson gson;

  public ExecuteProcessCallbackHandlerImpl(ArpaClientFactory arpaClientFactory) {
    this.arpaClientFactory = arpaClientFactory;
    gson = new Gson();
  }

  @Override
  public Optional<RoboticProcessExecutionResult> getExecutionResults(String connectedSystemUuid, String executionId) {
    try {
      ArpaClient arpaClient = arpaClientFactory.create(connectedSystemUuid);
      RobotResultDTO executionResults = arpaClient.getExecutionResults(executionId);
      return Optional.of(toResponseValue(executionResults));
    } catch (HttpStatusCodeException e) {
      // An error status still yields a present result that carries only the reason phrase with
      // whitespace removed, e.g. 404 becomes NotFound; any other failure, including client
      // creation, is logged and returns empty.
      return Optional.of(toErrorResponseValue(e.getStatusCode()));
    } catch (Exception e) {
      LOG.error("Exception unrelated to HTTP status code occurred when fetching robot execution results", e);
      return Optional.empty();
    }
  }

  @Override
  public boolean setupRerunSmartServiceToken(String connectedSystemUuid, String executionId, int engineId, long workId) {
    ArpaClient arpaClient = arpaClientFactory.create(connectedSystemUuid);
    RerunSmartServiceToken token = new RerunSmartServiceToken(engineId, workId, executionId);
    // Exceptions from client creation or registration are not caught here and reach the caller.
    int statusCode = arpaClient.registerRerunSmartServiceToken(executionId, gson.toJson(token));
    // Only 200 and 304 count as success; every other status is logged and reported as false.
    boolean isSuccess = statusCode == HttpStatus.OK.value() || statusCode == HttpStatus.NOT_MODIFIED.value();
    if (!isSuccess) {
      LOG.error("Failed to register rerun smart service token, status code: " + statusCode);
    }
    return isSuccess;
  }

  private RoboticProcessExecutionResult toResponseValue(RobotResultDTO results) {
    return new RoboticProcessExecutionResult(results.getExecutionId(),
      results.getResult().name(), results.getResultProperties());
  }

  private RoboticProcessExecutionResult toErrorResponseValue(HttpStatus httpStatus) {
    String errorReason = StringUtils.trimAllWhitespace(httpStatus.getReasonPhrase());
    return new RoboticProcessExecutionResult(errorReason);
  }
}

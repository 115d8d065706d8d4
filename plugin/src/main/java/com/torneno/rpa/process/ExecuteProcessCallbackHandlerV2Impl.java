/*
 * Fetches execution results that include workflow variables and the failed section name, registers
 * rerun tokens that carry a retry count, and asks the RPA service to re-execute a previous run.
 * Each method builds its own ArpaClient from the factory for the given connected system. Result
 * fetching retries once after an invocation error. Failures end as either an error result or an
 * empty Optional.
 */
package com.torneno.rpa.process;

import com.torneno.core.expr.portable.Value;
import com.torneno.rpa.client.ArpaClient;
import com.torneno.rpa.client.ArpaClientFactory;
import com.torneno.rpa.client.RpaInvocationException;
import com.torneno.rpa.client.model.RobotResultWithWFVarDTO;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;

public class ExecuteProcessCallbackHandlerV2Impl implements ExecuteProcessCallbackHandlerV2 {

  private static final Logger LOG = Logger.getLogger(ExecuteProcessCallbackHandlerV2Impl.class);
  private final ArpaClientFactory arpaClientFactory;
  private final Gson gson;

  public ExecuteProcessCallbackHandlerV2Impl(ArpaClientFactory arpaClientFactory) {
    this.arpaClientFactory = arpaClientFactory;
    gson = new Gson();
  }

  @Override
  public Optional<RoboticProcessExecutionResultV2> getExecutionResults(String connectedSystemUuid, String executionId) {
    try {
      ArpaClient arpaClient = arpaClientFactory.create(connectedSystemUuid);
      RobotResultWithWFVarDTO executionResults;
      try {
        executionResults = arpaClient.getExecutionResultsWithWFVars(executionId);
      } catch (RpaInvocationException rie) { // retry once after a short pause
        LOG.warn("Error fetching results. Try again before giving up.");
        // The 3 second pause blocks the calling thread. If the second attempt throws
        // RpaInvocationException again, the outer handler logs it. An interruption during the
        // sleep lands in the generic catch and returns empty.
        Thread.sleep(3000);
        executionResults = arpaClient.getExecutionResultsWithWFVars(executionId);
      }
      return Optional.of(toResponseValue(executionResults));
    } catch (HttpStatusCodeException e) {
      // Caught from either attempt: the result carries only the whitespace-stripped reason phrase,
      // e.g. 503 gives ServiceUnavailable.
      return Optional.of(toErrorResponseValue(e.getStatusCode()));
    } catch (RpaInvocationException rie) {
      String msg = "InvocationResult: [" + rie.getInvocationResult();
      msg += "] Result: " + rie.getResult();
      LOG.error(msg, rie);
      return Optional.empty();
    } catch (Exception e) {
      LOG.error("Exception unrelated to HTTP status code occurred when fetching robot execution results", e);
      return Optional.empty();
    }
  }

  @Override
  public boolean setupRerunSmartServiceToken(String connectedSystemUuid, String executionId, int engineId, long workId, int numRetried) {
    ArpaClient arpaClient = arpaClientFactory.create(connectedSystemUuid);
    // numRetried is serialised into the token alongside the engine id, work id and execution id;
    // success means status 200 or 304.
    RerunSmartServiceToken token = new RerunSmartServiceToken(engineId, workId, executionId, numRetried);
    int statusCode = arpaClient.registerRerunSmartServiceToken(executionId, gson.toJson(token));
    boolean isSuccess = statusCode == HttpStatus.OK.value() || statusCode == HttpStatus.NOT_MODIFIED.value();
    if (!isSuccess) {
      LOG.error("Failed to register rerun smart service token, status code: " + statusCode);
    }
    return isSuccess;
  }

  @Override
  public String reexecuteRoboticProcess(String connectedSystemUuid, String previousExecutionId) {
    ArpaClient arpaClient = arpaClientFactory.create(connectedSystemUuid);
    // Returns the client's response as is, with no exception handling, so failures propagate to
    // the caller.
    return arpaClient.reexecuteRoboticProcess(previousExecutionId);
  }

  private RoboticProcessExecutionResultV2 toResponseValue(RobotResultWithWFVarDTO results) {
    // Each workflow variable is reduced to its binding value under the same key; Collectors.toMap
    // throws on a null value, which the caller's generic catch turns into an empty result.
    Map<String, Value<?>> valuesMap = results.getWorkflowVariables().entrySet().stream().
      collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getBindingsValue()));
    return new RoboticProcessExecutionResultV2(results.getExecutionId(),
      results.getResult().name(),
      valuesMap,
      results.getFailedSectionName());
  }

  private RoboticProcessExecutionResultV2 toErrorResponseValue(HttpStatus httpStatus) {
    String errorReason = StringUtils.trimAllWhitespace(httpStatus.getReasonPhrase());
    return new RoboticProcessExecutionResultV2(errorReason);
  }
}

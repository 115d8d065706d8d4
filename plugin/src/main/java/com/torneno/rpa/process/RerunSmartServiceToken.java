/*
 * Records the engine, work item and execution that a smart service rerun belongs to, plus a retry
 * count and an expiry time. The expiry is startTime plus a timeout read through PropertyReadable
 * from a properties file, falling back to a constant when the property is absent. The
 * five-argument constructor still computes that expiry, then overwrites ttl with the caller's
 * value.
 */
package com.torneno.rpa.process;

import com.torneno.rpa.PropertyReadable;
import com.torneno.rpa.constants.RpaConstants;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class RerunSmartServiceToken implements PropertyReadable {
  private final int engineId;
  private final long workId;
  private final String executionId;
  /**
   * Holds an absolute expiry in epoch milliseconds, not a duration. It is the one non-final field,
   * so the five-argument constructor can replace it.
   */
  private long ttl;
  private final long startTime;
  private final Integer numRetried;

  private static final String CUSTOM_PROPERTIES = "/custom.properties";
  private static final String RPA_TASK_TIMEOUT_HOURS =
      "server.conf.a.WORKQ_WAITING_ON_ASYNC_OPERATION_TIMEOUT_HOURS";

  public RerunSmartServiceToken(int engineId, long workId, String executionId) {
    // A new token starts with zero retries.
    this(engineId, workId, executionId, 0);
  }

  public RerunSmartServiceToken(
      int engineId, long workId, String executionId, Integer numRetried) {
    this.engineId = engineId;
    this.workId = workId;
    this.executionId = executionId;
    this.startTime = System.currentTimeMillis();
    this.ttl = this.startTime + this.getTimeToLive();
    this.numRetried = numRetried;
  }

  public RerunSmartServiceToken(
      int engineId, long workId, String executionId, long ttl, Integer numRetried) {
    this(engineId, workId, executionId, numRetried);
    this.ttl = ttl;
  }

  public int getEngineId() {
    return this.engineId;
  }

  public long getWorkId() {
    return this.workId;
  }

  public String getExecutionId() {
    return executionId;
  }

  public long getTtl() {
    return ttl;
  }

  public long getStartTime() {
    return startTime;
  }

  public Integer getNumRetried() {
    return numRetried;
  }

  private long getTimeToLive() {
    Optional<String> fromProps =
        getPropFromFile(CUSTOM_PROPERTIES, RPA_TASK_TIMEOUT_HOURS);

    long timeoutInMs = RpaConstants.SMART_SERVICE_TIMEOUT_IN_MS;

    if (fromProps.isPresent()) {
      // Converts the property's hours to milliseconds, so a value of 2 gives 7200000. A
      // non-numeric value makes parseLong throw NumberFormatException out of the constructor.
      timeoutInMs = TimeUnit.HOURS.toMillis(Long.parseLong(fromProps.get()));
    }

    return timeoutInMs;
  }
}

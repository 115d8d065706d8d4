/*
 * Value holder for one execution outcome, built either as a data record (ID, status, properties)
 * or as an error record that carries only a reason.
 */
package com.torneno.rpa.process;

import java.util.Map;

/**
 * Holds the results of a robotic process execution.
 *
 * @see ExecuteProcessCallbackHandler#getExecutionResults(String, String) getExecutionResults
 */
public class RoboticProcessExecutionResult {

    private String executionId;
    private String status;
    private Map<String, String> resultProperties;
    private String errorReason;

    /**
     * Leaves errorReason null, so hasError returns false.
     */
    public RoboticProcessExecutionResult(final String executionId, final String status, final Map<String, String> resultProperties) {
        this.executionId = executionId;
        this.status = status;
        this.resultProperties = resultProperties;
    }

    /**
     * Leaves the ID, status and properties null; check hasError before reading them.
     */
    public RoboticProcessExecutionResult(final String errorReason) {
        this.errorReason = errorReason;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, String> getResultProperties() {
        return resultProperties;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * True only for the one-argument constructor given a non-null reason; passing null there gives
     * a record with no error and no data.
     */
    public boolean hasError() {
        return getErrorReason() != null;
    }

}

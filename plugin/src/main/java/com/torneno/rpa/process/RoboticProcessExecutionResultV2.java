/*
 * Value holder for one execution outcome in which properties map names to portable values and a
 * failed section name can be recorded; it is built either as a data record or as an error record
 * that carries only a reason.
 */
package com.torneno.rpa.process;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

/**
 * Holds the results of a robotic process execution.
 *
 * @see ExecuteProcessCallbackHandlerV2#getExecutionResults(String, String) getExecutionResults
 */
public class RoboticProcessExecutionResultV2 {

    private String executionId;
    private String status;
    // in V2 we expect values (string key to generic value)
    private Map<String, Value<?>> resultProperties;
    private String errorReason;
    private String failedSectionName;

    /**
     * Leaves errorReason null, so hasError stays false even when a failed section name is given.
     */
    public RoboticProcessExecutionResultV2(final String executionId, final String status, final Map<String, Value<?>> resultProperties,
            final String failedSectionName) {
        this.executionId = executionId;
        this.status = status;
        this.resultProperties = resultProperties;
        this.failedSectionName = failedSectionName;
    }

    /**
     * All other fields stay null, including the properties and the failed section name.
     */
    public RoboticProcessExecutionResultV2(final String errorReason) {
        this.errorReason = errorReason;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Value<?>> getResultProperties() {
        return resultProperties;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * A null reason passed to the one-argument constructor gives a record with neither an error
     * nor data.
     */
    public boolean hasError() {
        return getErrorReason() != null;
    }

    /**
     * Set only by the four-argument constructor; null on error records.
     */
    public String getFailedSectionName() {
        return failedSectionName;
    }

}

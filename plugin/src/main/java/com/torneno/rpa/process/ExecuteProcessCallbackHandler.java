package com.torneno.rpa.process;

import java.util.Optional;

/**
 * Polls for the results of a robotic process and re-arms the waiting smart service token. An empty
 * Optional means the process is still pending or running. A present result either carries
 * execution data or only an error reason, so check hasError() before reading its fields.
 */
public interface ExecuteProcessCallbackHandler {

    /**
     * If the robotic process has finished executing (it failed or finished
     * automation, but does not include pending/running for our definition of
     * completed), retrieves its results.
     *
     * @param connectedSystemUuid
     *            The connected system whose API key authorizes the API calls to RPA.
     * @param executionId
     *            The RPA execution id.
     * @return Empty optional if no results are available yet,
     *         otherwise Optional with the RoboticProcessExecutionResult obj for
     *         the execution id passed in
     */
    Optional<RoboticProcessExecutionResult> getExecutionResults(String connectedSystemUuid, String executionId);

    /**
     * Sets up a subsequent (or first if failed/hit timeout while "starting") token for an active process or first token for a
     * failed "rerun" or "start" case (did not launch process).
     *
     * @param connectedSystemUuid
     *            The connected system whose API key authorizes the API call to RPA.
     * @param executionId
     *            The current execution id.
     * @param engineId
     *            The engine that holds the waiting work
     * @param workId
     *            The waiting work, made ready again when RPA reruns the smart service
     * @return boolean if token set up was successful or was already possibly set up previously
     */
    boolean setupRerunSmartServiceToken(String connectedSystemUuid, String executionId, int engineId, long workId);
}

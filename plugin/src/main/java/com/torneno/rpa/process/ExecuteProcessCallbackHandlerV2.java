package com.torneno.rpa.process;

import java.util.Optional;

/**
 * Version 2 of the callback handler. Its results carry typed Value properties and a failed section
 * name. Setting up a rerun token also takes the node's retry count. A process can be re-executed,
 * which returns a new execution id; later calls must use that id, since the old one still refers
 * to the previous run.
 */
public interface ExecuteProcessCallbackHandlerV2 {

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
     *         otherwise Optional with the RoboticProcessExecutionResultV2 obj for
     *         the execution id passed in
     */
    Optional<RoboticProcessExecutionResultV2> getExecutionResults(String connectedSystemUuid, String executionId);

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
     * @param numRetried
     *            Number of retries on the smart service node
     * @return boolean if token set up was successful or was already possibly set up previously
     */
    boolean setupRerunSmartServiceToken(String connectedSystemUuid, String executionId, int engineId, long workId, int numRetried);

    /**
     * Instructs the third party system, reached through the connected system, to re-execute the process identified by the previousExecutionId,
     * and returns a new ExecutionId for the newly executed process.
     */
    String reexecuteRoboticProcess(String connectedSystemUuid, String previousExecutionId);
}

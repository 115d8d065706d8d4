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
     * @param appianExecutionId
     *            Appian's notion of the execution id. Some integrating systems
     *            may refer to this as jobRequestId.
     * @param rpaToken
     *            The JWT to authorize API calls to RPA.
     * @return Empty optional if no results are available yet,
     *         otherwise Optional with the RoboticProcessExecutionResultV2 obj for
     *         the execution id passed in
     */
    Optional<RoboticProcessExecutionResultV2> getExecutionResults(String appianExecutionId, String rpaToken);

    /**
     * Sets up a subsequent (or first if failed/hit timeout while "starting") token for an active process or first token for a
     * failed "rerun" or "start" case (did not launch process).
     *
     * @param executionId
     *            The current execution id.
     * @param rpaToken
     *            JWT pertaining to the process for task execution. Used strictly to inform permissions for the API call.
     * @param activeCount
     *            Pass in 0 on rerun case or start call to reset, pass 1+ if the token was timed out/failed on during an active process call
     * @param startTime
     *            Start time of execution
     * @param numberRetried
     *            Number of retries on the smart service node
     * @return boolean if token set up was successful or was already possibly set up previously
     */
    boolean setupRerunSmartServiceToken(String executionId, String rpaToken, int activeCount, long startTime, int numberRetried);

    /**
     * Instructs the third party system to re-execute the process identified by the executionId, and returns a new ExecutionId for the newly executed
     * process.
     */
    String reexecuteRoboticProcess(String executionId, String rpaToken);
}

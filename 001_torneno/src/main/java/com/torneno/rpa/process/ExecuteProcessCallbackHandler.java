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
     * @param appianExecutionId
     *            Appian's notion of the execution id. Some integrating systems
     *            may refer to this as jobRequestId.
     * @param rpaToken
     *            The JWT to authorize API calls to RPA.
     * @return Empty optional if no results are available yet,
     *         otherwise Optional with the RoboticProcessExecutionResult obj for
     *         the execution id passed in
     */
    Optional<RoboticProcessExecutionResult> getExecutionResults(String appianExecutionId, String rpaToken);

    /**
     * Sets up a subsequent (or first if failed/hit timeout while "starting") token for an active process or first token for a
     * failed "rerun" or "start" case (did not launch process).
     *
     * @param appianExecutionId
     *            The current execution id.
     * @param rpaToken
     *            JWT pertaining to the process for task execution. Used strictly to inform permissions for the API call.
     * @param activeCount
     *            Pass in 0 on rerun case or start call to reset, pass 1+ if the token was timed out/failed on during an active process call
     * @param startTimeInMillis
     *            Start time of execution
     * @return boolean if token set up was successful or was already possibly set up previously
     */
    boolean setupRerunSmartServiceToken(String appianExecutionId, String rpaToken, int activeCount, long startTimeInMillis);
}

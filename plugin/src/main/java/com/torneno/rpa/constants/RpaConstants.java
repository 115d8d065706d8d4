/*
 * Holds shared constants for the robotic process integration: map keys, connected system and
 * integration type identifiers for two versions, a token timeout of 96 hours (24 * 4 hours, or
 * 345,600,000 ms), and the set of smart service local IDs.
 */
package com.torneno.rpa.constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class RpaConstants {
    public static final String EXECUTION_ID_KEY = "executionId";
    public static final String NODE_START_TIME_KEY = "startTimeMillis";
    public static final String NUM_RETRIED_KEY = "numberRetried";

    public static final String CONNECTED_SYSTEM_TYPE = "plugin.[AppianRPA].[AppianRPA]";
    public static final String EXECUTE_ROBOT_INTEGRATION_TYPE = "plugin.[AppianRPA].[AppianRPA].[AppianRPAExecuteRobotIntegration].WRITE";
    public static final String EXECUTE_ROBOT_INTEGRATION_TYPE_V2 = "plugin.[AppianRPA].[AppianRPA].[AppianRPAExecuteRobotIntegration2].WRITE@2";

    // Max timeout for a smart service token.
    public static final long SMART_SERVICE_TIMEOUT_IN_MS = TimeUnit.HOURS.toMillis(24 * 4);

    // Local IDs of the robotic process smart services
    private static final String SMART_SERVICE_LOCAL_ID = "internal3.exec_robotic_process";
    private static final String SMART_SERVICE_LOCAL_ID_V2 = "internal3.exec_robotic_process2";
    /**
     * Holds both local IDs, so a single membership check matches a node of either version; the set
     * is a HashSet and can be modified.
     */
    public static final Set<String> SMART_SERVICE_LOCAL_IDS = new HashSet<>(Arrays.asList(SMART_SERVICE_LOCAL_ID, SMART_SERVICE_LOCAL_ID_V2));

    /**
     * Private so the class cannot be instantiated.
     */
    private RpaConstants() {

    }
}

/*
 * Tests the callback handlers and the runtime validator that the host's robotic-process smart
 * service calls, against an RPA server started once for the class on port 8082. Results of a
 * finished run are read through the v1 and v2 handlers; a rerun token is registered with the
 * server, read back from it and posted to the plugin's rerunSmartService endpoint, which readies
 * the waiting work. The v2 handler also converts workflow variables into typed values and asks the
 * server to run an execution again. The validator accepts only the two execute-robot integration
 * types.
 */
package com.torneno.rpa.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.torneno.core.expr.portable.JsonContext;
import com.torneno.core.expr.portable.JsonContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.process.workpoller.WorkServiceImpl;
import com.torneno.rpa.PluginTestSupport;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import standin.rpaserver.RpaServerStandIn;

/** The host's robotic-process smart service calling the callback handlers and the validator. */
class CallbackJobsTest extends PluginTestSupport {
    /**
     * Connected-system id the handlers use to find the RPA server and its key.
     */
    static final String CS = "cs-rpa-5e2f-0001";
    /**
     * Shared by every test in the class and stopped once after all of them.
     */
    static RpaServerStandIn rpa;

    @BeforeAll
    static void startRpaServer() throws Exception {
        // The server is started with the plugin's RPA_TOKEN so calls in both directions
        // authenticate.
        rpa = RpaServerStandIn.start(8082, RPA_TOKEN, null);
    }

    @AfterAll
    static void stopRpaServer() {
        rpa.stop();
    }

    @Test
    void v1ResultsAndRerunToken() throws Exception {
        ExecuteProcessCallbackHandler v1 = context().getBean("executeProcessCallbackHandler", ExecuteProcessCallbackHandler.class);
        // Execution 1002 is a failed run on the server.
        RoboticProcessExecutionResult result = v1.getExecutionResults(CS, "1002").get();
        assertEquals("1002", result.getExecutionId());
        assertEquals("FAILURE", result.getStatus());
        assertEquals(ImmutableMap.of("error", "Supplier portal refused the login"), result.getResultProperties());
        // A failed robot run is still a successful call, so hasError stays false; the failure is
        // only in the status.
        assertFalse(result.hasError());

        // Registers a rerun token for execution 1001 with engine 3 and work id 42; the server
        // records the tokens it receives per execution.
        assertTrue(v1.setupRerunSmartServiceToken(CS, "1001", 3, 42L));
        String token = rpa.tokens("1001").iterator().next();
        // The token is JSON; ttl and startTime change with the clock, so they are removed before
        // comparing, and a v1 token always starts with numRetried 0.
        assertEquals("{\"engineId\":3,\"workId\":42,\"executionId\":\"1001\",\"numRetried\":0}",
            token.replaceAll(",\"(ttl|startTime)\":\\d+", ""));
        MockHttpServletRequest rerun = rpaRequest("POST", "/api/v1/rerunSmartService");
        // Posting the same token back is how the RPA server asks the plugin to resume the smart
        // service.
        rerun.setContent(token.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, rpa(rerun).getStatus());
        // The most recently readied work item is the one the rerun call just produced.
        WorkServiceImpl.ReadiedWork work = WorkServiceImpl.READIED.get(WorkServiceImpl.READIED.size() - 1);
        // The engine and work id from the token pick the work item, and executionId and
        // numberRetried are passed into its context.
        assertEquals("3 42 1001 0", work.engine + " " + work.workId + " " + work.context.get("executionId") + " " + work.context.get("numberRetried"));
    }

    @Test
    void v2ResultsRerunTokenAndReexecution() throws Exception {
        ExecuteProcessCallbackHandlerV2 v2 = context().getBean("executeProcessCallbackHandlerV2", ExecuteProcessCallbackHandlerV2.class);
        RoboticProcessExecutionResultV2 result = v2.getExecutionResults(CS, "1002").get();
        assertEquals("FAILURE", result.getStatus());
        // v2 results also name the section of the robot that failed.
        assertEquals("Download invoices", result.getFailedSectionName());
        Map<String, Value<?>> vars = result.getResultProperties();
        // A non-reversible context writes values as plain JSON, without type markers, so they
        // compare as simple strings.
        JsonContext plain = new JsonContext(new JsonContextBuilder().setReversible(false));
        assertEquals("\"Login refused\"", vars.get("note").toJson(plain));
        assertEquals("0", vars.get("invoiceCount").toJson(plain));
        // invoiceNumbers keeps its list type even though it is empty in this run.
        assertTrue(vars.get("invoiceNumbers").getType().isListType());
        Value<?> invoice = vars.get("invoice");
        assertEquals("{urn:com:torneno:types:rpa}Invoice", invoice.getType().getQNameAsString());
        // A data-type variable is rebuilt as its named type with nested fields intact.
        assertEquals("{\"number\":\"INV-2024-019\",\"amount\":80.5,\"customer\":{\"name\":\"Northwind Traders\"}}", invoice.toJson(plain));
        assertEquals(Optional.empty(), v2.getExecutionResults(CS, "9999")); // KO twice

        // v2 takes the retry count, and it is carried into the token as numRetried 2.
        assertTrue(v2.setupRerunSmartServiceToken(CS, "1002", 3, 43L, 2));
        assertTrue(rpa.tokens("1002").iterator().next().contains("\"numRetried\":2"));
        // Reexecution returns the id of a new execution, which the server links back to 1002
        // through reexecutionOf.
        String newId = v2.reexecuteRoboticProcess(CS, "1002");
        assertEquals("1002", rpa.execution(newId).get("reexecutionOf").getAsString());
        // The new execution is read like any other and reports RUNNING.
        assertEquals("RUNNING", v2.getExecutionResults(CS, newId).get().getStatus());
    }

    @Test
    void integrationValidation() throws Exception {
        SmartServiceValidator validator = context().getBean("smartServiceRuntimeValidator", SmartServiceValidator.class);
        // Type keys of the v1 and v2 execute-robot integrations; v2 carries an @2 suffix.
        String v1 = "plugin.[AppianRPA].[AppianRPA].[AppianRPAExecuteRobotIntegration].WRITE";
        String v2 = "plugin.[AppianRPA].[AppianRPA].[AppianRPAExecuteRobotIntegration2].WRITE@2";
        String otherSystem = "plugin.[Mail].[Mail].[SendMail].WRITE";
        String otherIntegration = "plugin.[AppianRPA].[AppianRPA].[AppianRPAListRobots].READ";
        // Both execute-robot types pass at runtime and at design time, where the type key comes
        // from a lookup function applied to the integration id 7.
        for (String ok : new String[] {v1, v2}) {
            assertEquals(Optional.empty(), validator.validateIntegrationTypeRuntime(ok));
            assertEquals(Optional.empty(), validator.validateIntegrationDesignTime(id -> ok, 7L));
        }
        // A type from another plugin is reported as the wrong connected system, both at runtime
        // and at design time.
        assertEquals(Optional.of(ErrorCode.RPA_SMART_SERVICE_RUNTIME_INCORRECT_CS), validator.validateIntegrationTypeRuntime(otherSystem));
        assertEquals(Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INCORRECT_CS), validator.validateIntegrationDesignTime(id -> otherSystem, 7L));
        // A type from the RPA plugin that is not an execute-robot integration is reported as the
        // wrong integration.
        assertEquals(Optional.of(ErrorCode.RPA_SMART_SERVICE_RUNTIME_INCORRECT_INTEGRATION), validator.validateIntegrationTypeRuntime(otherIntegration));
        assertEquals(Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INCORRECT_INTEGRATION), validator.validateIntegrationDesignTime(id -> otherIntegration, 7L));
        // A null integration id is accepted at design time.
        assertEquals(Optional.empty(), validator.validateIntegrationDesignTime(id -> v1, null));
        // If looking up the integration throws, it is reported as not existing rather than the
        // exception escaping.
        assertEquals(Optional.of(ErrorCode.RPA_SMART_SERVICE_DESIGN_INTEGRATION_DNE),
            validator.validateIntegrationDesignTime(id -> { throw new IllegalStateException("no integration " + id); }, 8L));
    }
}

/*
 * Tests how the RPA HTTP client and the v1 callback handler react to the server's status codes:
 * success, unknown executions, a 503 from a bare JDK HTTP server, rerun-token registration, and
 * release of pooled connections. Each test starts and stops its own server on port 8082, because
 * the 503 case needs that port free for a different server. Client objects come from the Spring
 * context through the factory or are built directly on a one-connection pool.
 */
package com.torneno.rpa.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torneno.rpa.PluginTestSupport;
import com.torneno.rpa.client.ArpaClient;
import com.torneno.rpa.client.ArpaClientFactory;
import com.torneno.rpa.client.model.EExecutionResult;
import com.torneno.rpa.config.RpaInternalNameSupplier;
import com.torneno.rpa.conversion.variables.RobotResultWithVarSerializer;
import java.net.InetSocketAddress;
import java.util.Optional;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import standin.rpaserver.RpaServerStandIn;

class CallbackRulesTest extends PluginTestSupport {
    /**
     * Same connected-system id as CallbackJobsTest, so both resolve to the same RPA server
     * settings.
     */
    static final String CS = CallbackJobsTest.CS;

    static ArpaClientFactory clients() throws Exception {
        // A new client is created per call from the connected-system id.
        return context().getBean(ArpaClientFactory.class);
    }

    static ExecuteProcessCallbackHandler v1() throws Exception {
        return context().getBean("executeProcessCallbackHandler", ExecuteProcessCallbackHandler.class);
    }

    /** ArpaClient: only 200 passes, 503 is an HttpServerErrorException, any other status a plain RuntimeException. */
    @Test
    void arpaClientStatusHandling() throws Exception {
        RpaServerStandIn rpa = RpaServerStandIn.start(8082, RPA_TOKEN, null);
        try {
            assertEquals(EExecutionResult.SUCCESS, clients().create(CS).getExecutionResults("1001").getResult());
            // Execution 9999 is unknown to the server.
            RuntimeException other = assertThrows(RuntimeException.class, () -> clients().create(CS).getExecutionResults("9999"));
            assertFalse(other instanceof HttpStatusCodeException);
            // The handler turns the client's exception for an unknown execution into an empty
            // result.
            assertEquals(Optional.empty(), v1().getExecutionResults(CS, "9999"));
        } finally {
            rpa.stop();
        }
        // Binds the same host and port the connected system points at; rpa.host defaults to
        // localhost.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress(System.getProperty("rpa.host", "localhost"), 8082), 0);
        unavailable.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            // Both result calls, with and without workflow variables, surface the 503 as
            // HttpServerErrorException.
            assertThrows(HttpServerErrorException.class, () -> clients().create(CS).getExecutionResults("1001"));
            assertThrows(HttpServerErrorException.class, () -> clients().create(CS).getExecutionResultsWithWFVars("1001"));
            // Unlike an unknown execution, a 503 reaches the v1 handler as a result whose error
            // reason is ServiceUnavailable.
            assertEquals("ServiceUnavailable", v1().getExecutionResults(CS, "1001").get().getErrorReason());
        } finally {
            unavailable.stop(0);
        }
    }

    /** On a pool of one connection every call gets its turn, so each response gives its connection back, error statuses too. */
    @Test
    void arpaClientReleasesTheConnectionOfEachResponse() throws Exception {
        RpaServerStandIn rpa = RpaServerStandIn.start(8082, RPA_TOKEN, null);
        // At most one connection in total, and a 2-second wait for it, so a response that kept its
        // connection makes the next call fail with a timeout.
        try (CloseableHttpClient one = HttpClients.custom().setMaxConnTotal(1).setMaxConnPerRoute(1)
            .setDefaultRequestConfig(RequestConfig.custom().setConnectionRequestTimeout(2000).build()).build()) {
            // The client is built directly around the one-connection pool, using the server name
            // the plugin resolves.
            String server = context().getBean(RpaInternalNameSupplier.class).get();
            RobotResultWithVarSerializer serializer = context().getBean(RobotResultWithVarSerializer.class);
            ArpaClient client = new ArpaClient(one, "rpa-connected-system-key", server, serializer);
            // The same pool and server with a key the server refuses.
            ArpaClient wrongKey = new ArpaClient(one, "wrong-key", server, serializer);
            // Two rounds, so a connection held by the last call of the first round would surface
            // in the second.
            for (int i = 0; i < 2; i++) {
                // Registration returns the HTTP status as an int; the unknown execution gives 404
                // instead of throwing.
                assertEquals(404, client.registerRerunSmartServiceToken("9999", "{}"));
                assertThrows(RuntimeException.class, () -> client.getExecutionResults("9999"));
                assertThrows(RuntimeException.class, () -> wrongKey.getExecutionResultsWithWFVars("1001"));
                assertEquals(EExecutionResult.SUCCESS, client.getExecutionResults("1001").getResult());
            }
        } finally {
            rpa.stop();
        }
    }

    /** Registering a rerun token succeeds on 200 and on 304 (already registered), fails on any other status or none. */
    @Test
    void rerunTokenRegistrationSucceedsOn200And304() throws Exception {
        RpaServerStandIn rpa = RpaServerStandIn.start(8082, RPA_TOKEN, null);
        try {
            assertTrue(v1().setupRerunSmartServiceToken(CS, "1003", 5, 77L));
            // Registering the same token a second time also reports success, and the server still
            // holds a single token.
            assertTrue(v1().setupRerunSmartServiceToken(CS, "1003", 5, 77L));
            assertEquals(1, rpa.tokens("1003").size());
            // An unknown execution makes registration return false rather than throw.
            assertFalse(v1().setupRerunSmartServiceToken(CS, "9999", 5, 78L));
        } finally {
            rpa.stop();
        }
        // With the server stopped there is no status at all, which also returns false.
        assertFalse(v1().setupRerunSmartServiceToken(CS, "1003", 5, 79L));
    }
}

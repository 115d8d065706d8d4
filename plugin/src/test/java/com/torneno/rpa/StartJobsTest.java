/*
 * Checks the capability list, the documentation link and ping over a real HTTP connection. The
 * docs test sets the URL template through a system property and clears it in finally. The Jetty
 * test serves the shared context on a free port next to an RPA server on port 8082, and stops both
 * in finally.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.torneno.rpa.handler.root.capabilities.RpaSupportedCapabilities;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import standin.host.HostStart;
import standin.rpaserver.RpaServerStandIn;

class StartJobsTest extends PluginTestSupport {

    @Test
    void capabilitiesInTheirOrder() throws Exception {
        MockHttpServletResponse response = rpa(rpaRequest("GET", "/api/v1/capabilities"));
        assertEquals(200, response.getStatus());
        List<String> names = new ArrayList<>();
        JsonParser.parseString(response.getContentAsString()).getAsJsonObject().getAsJsonArray("capabilities")
            .forEach(e -> names.add(e.getAsString()));
        // The response must match SUPPORTED_CAPABILITIES element by element, so order counts as
        // well as content.
        assertEquals(RpaSupportedCapabilities.SUPPORTED_CAPABILITIES, names);
    }

    @Test
    void docsLinkFromTheSettingsTemplate() throws Exception {
        System.setProperty("conf.suite.rpa.docs.url", "https://help.test/rpa-{0}/start");
        try {
            // The path segment after docs fills the {0} placeholder of the template.
            MockHttpServletResponse response = rpa(rpaRequest("GET", "/api/v1/docs/7.3"));
            assertEquals(200, response.getStatus());
            assertEquals("{\"url\":\"https://help.test/rpa-7.3/start\"}", response.getContentAsString());
        } finally {
            System.clearProperty("conf.suite.rpa.docs.url");
        }
        // Without a version segment the docs request is rejected with 400.
        assertEquals(400, rpa(rpaRequest("GET", "/api/v1/docs")).getStatus());
    }

    @Test
    void pingAndWrongTokenThroughJetty() throws Exception {
        RpaServerStandIn rpaServer = RpaServerStandIn.start(8082, RPA_TOKEN, null);
        // Port 0 lets Jetty pick a free port, which is then read back from the first connector.
        Server server = HostStart.serve(context(), 0);
        try {
            String ping = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/suite/rpa/rest/api/v1/ping";
            HttpURLConnection ok = get(ping, "Basic " + RPA_TOKEN);
            assertEquals(200, ok.getResponseCode());
            try (InputStream in = ok.getInputStream()) {
                assertEquals("OK", IOUtils.toString(in, "UTF-8"));
            }
            assertEquals(401, get(ping, "Basic wrong-token").getResponseCode());
        } finally {
            server.stop();
            rpaServer.stop();
        }
    }

    /**
     * Only sets the header; HttpURLConnection sends the request when the response code or input
     * stream is first read.
     */
    private static HttpURLConnection get(String url, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", authorization);
        return connection;
    }
}

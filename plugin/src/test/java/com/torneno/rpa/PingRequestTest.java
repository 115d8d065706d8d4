/*
 * Checks token handling and routing in the RPA request handler. The configured token on ping gets
 * 200 with body OK, while any other Basic value gets 401 with RPA_NO_AUTHENTICATION. An unknown
 * path under /api/v1 gets 400 with RPA_REQUEST_NOT_SUPPORTED.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class PingRequestTest extends PluginTestSupport {

    @Test
    void pingAnswersOkWithTheRightToken() throws Exception {
        MockHttpServletResponse response = rpa(rpaRequest("GET", "/api/v1/ping"));
        assertEquals(200, response.getStatus());
        assertEquals("OK", response.getContentAsString());
    }

    @Test
    void wrongTokenGets401AndNoAuthenticationError() throws Exception {
        MockHttpServletRequest request = rpaRequest("GET", "/api/v1/ping");
        // The valid header is removed first because addHeader appends, and the token added by
        // rpaRequest would otherwise stay on the request.
        request.removeHeader("Authorization");
        request.addHeader("Authorization", "Basic wrong-token");
        MockHttpServletResponse response = rpa(request);
        assertEquals(401, response.getStatus());
        assertTrue(response.getContentAsString().contains("\"error\":\"RPA_NO_AUTHENTICATION\""), response.getContentAsString());
    }

    @Test
    void unknownPathGets400RequestNotSupported() throws Exception {
        MockHttpServletResponse response = rpa(rpaRequest("GET", "/api/v1/nothing-here"));
        assertEquals(400, response.getStatus());
        assertTrue(response.getContentAsString().contains("\"error\":\"RPA_REQUEST_NOT_SUPPORTED\""), response.getContentAsString());
    }
}

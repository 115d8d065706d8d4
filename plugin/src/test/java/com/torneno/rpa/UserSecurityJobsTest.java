/*
 * Tests the RPA user security paths end to end against the Spring context from PluginTestSupport:
 * login by encrypted user token, the single-sign-on redirect that sets a token cookie, API-key
 * sign-in, the user, role and group lookups, and the RpaBearer filter in front of the host web
 * APIs. Requests go through the inherited rpaRequest/rpa helpers or straight to a handler bean.
 * Some tests set a thread-local authentication or feature system properties, so the AfterEach hook
 * resets both. The host directory loaded once before all tests supplies every user and group the
 * assertions name.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.security.auth.token.UserTokenService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import standin.host.HostDirectory;
import standin.host.HostWebApi;

class UserSecurityJobsTest extends PluginTestSupport {
    /**
     * UUID of the dana.designer user; it is sent as the User-UUID header and expected in the login
     * JSON and in role-map lookups.
     */
    static final String DANA = "6f1d2c3a-0002-4a1b-9c01-d0000000000d";
    /**
     * System property that, when "true", makes the token filter refuse a request that already
     * carries a session.
     */
    static final String DISALLOW_SESSION = "conf.features.ae.keep-customers-happy.disallow-existing-session-with-api-keys";

    @BeforeAll
    static void defaultHostData() {
        // Loaded once for the class; every test reads users and groups from this directory.
        HostDirectory.load(HostDirectory.DEFAULT_RESOURCE);
    }

    @AfterEach
    void clear() {
        // signIn stores the authentication in a thread-local context, so it must be cleared or it
        // would leak into the next test on the same thread.
        SecurityContextHolder.clearContext();
        System.clearProperty(DISALLOW_SESSION);
        System.clearProperty("conf.features.rpa.enabled");
    }

    /**
     * Sends body as the raw UTF-8 request content, which is how the login and apikey endpoints
     * take their token or key.
     */
    static MockHttpServletResponse post(String path, String body) throws Exception {
        MockHttpServletRequest request = rpaRequest("POST", path);
        request.setContent(body.getBytes("UTF-8"));
        return rpa(request);
    }

    static JsonObject json(MockHttpServletResponse response) throws Exception {
        // The body is passed as the failure message, so a non-200 answer shows the server's error
        // text.
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JsonParser.parseString(response.getContentAsString()).getAsJsonObject();
    }

    @Test
    void userFromLoginToken() throws Exception {
        // The same token service bean the plugin uses, so the tokens it generates decrypt on the
        // server side.
        UserTokenService tokens = context().getBean("rpaUserTokenService", UserTokenService.class);
        // A token for an active developer returns the full profile, including a 60-minute session
        // timeout and the service-account and favicon flags.
        assertEquals("{\"sessionTimeoutMinutes\":60,\"username\":\"dana.designer\",\"uuid\":\"" + DANA + "\",\"firstName\":\"Dana\","
            + "\"lastName\":\"Designer\",\"email\":\"dana.designer@example.com\",\"role\":\"DEVELOPER\",\"isServiceAccount\":false,"
            + "\"isAlternativeFavicon\":false}", post("/api/v1/login", tokens.generateEncryptedToken("dana.designer")).getContentAsString());
        // Login accepts only POST; a GET with no token gets 403.
        assertEquals(403, rpa(rpaRequest("GET", "/api/v1/login")).getStatus());
        // A valid token for the inactive user is still refused with 403.
        assertEquals(403, post("/api/v1/login", tokens.generateEncryptedToken("ian.inactive")).getStatus());
    }

    /**
     * The handler takes the user from the current security context, so the authentication has to
     * be set before the call; the password is null because only the name is read.
     */
    MockHttpServletResponse signIn(String method, String username) throws Exception {
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(username, null));
        return handle("appianRpaLoginRequestHandler", new MockHttpServletRequest(method, "/suite/rpa/login"));
    }

    @Test
    void ssoRedirectWithTokenCookie() throws Exception {
        // One user per RPA role that is allowed to sign in: admin, developer and operations
        // manager.
        for (String username : new String[] {"administrator", "dana.designer", "olga.ops"}) {
            MockHttpServletResponse response = signIn("GET", username);
            assertEquals(302, response.getStatus());
            // The redirect target is built from conf.suite.server.port, which falls back to 8080
            // when unset.
            assertEquals("http://localhost:" + System.getProperty("conf.suite.server.port", "8080") + "/rpa/",
                response.getRedirectedUrl());
            Cookie cookie = response.getCookie("RPA-SSO-TOKEN");
            assertTrue(cookie.isHttpOnly());
            assertFalse(cookie.getSecure());
            assertEquals("/rpa/", cookie.getPath());
            // The cookie lives 60 seconds, long enough only to be exchanged once at the login
            // endpoint.
            assertEquals(60, cookie.getMaxAge());
            // Clearing the context makes the following login succeed on the cookie value alone,
            // not on the signed-in user.
            SecurityContextHolder.clearContext();
            assertEquals(username, json(post("/api/v1/login", cookie.getValue())).get("username").getAsString());
        }
        // A user without an RPA role is refused, and so is POST even for the administrator.
        assertEquals(403, signIn("GET", "bob.basic").getStatus());
        assertEquals(403, signIn("POST", "administrator").getStatus());
    }

    @Test
    void userFromApiKey() throws Exception {
        // The API key resolves to the service account, and the profile marks it as one.
        JsonObject user = json(post("/api/v1/apikey", "ak-7c1e9f2b-svc-robot"));
        assertEquals("svc.robot", user.get("username").getAsString());
        assertTrue(user.get("isServiceAccount").getAsBoolean());
        // An empty key is a bad request (400); a well-formed but unknown key is unauthorized
        // (401).
        assertEquals(400, post("/api/v1/apikey", "").getStatus());
        assertEquals(401, post("/api/v1/apikey", "ak-unknown").getStatus());
    }

    @Test
    void allRpaUsersOnceEach() throws Exception {
        MockHttpServletResponse response = rpa(rpaRequest("GET", "/api/v1/users"));
        assertEquals(200, response.getStatus());
        List<String> users = new ArrayList<>();
        // Each entry is flattened to "username:role", so the check covers membership, role and
        // order, and each user appears exactly once.
        JsonParser.parseString(response.getContentAsString()).getAsJsonArray()
            .forEach(e -> users.add(e.getAsJsonObject().get("username").getAsString() + ":" + e.getAsJsonObject().get("role").getAsString()));
        assertEquals(Arrays.asList("administrator:ADMIN", "dana.designer:DEVELOPER", "olga.ops:RPA_OPERATIONS_MANAGER", "svc.robot:DEFAULT"), users);
        // The users endpoint allows only GET; POST gets 405.
        assertEquals(405, rpa(rpaRequest("POST", "/api/v1/users")).getStatus());
    }

    /**
     * A null value leaves the parameter out, which lets callers test the missing-parameter case;
     * status and body are joined into one string for a single assertion.
     */
    static String get(String path, String parameter, String value) throws Exception {
        MockHttpServletRequest request = rpaRequest("GET", path);
        if (value != null) {
            request.setParameter(parameter, value);
        }
        MockHttpServletResponse response = rpa(request);
        return response.getStatus() + " " + response.getContentAsString();
    }

    @Test
    void userGroupsAndGroupName() throws Exception {
        // The body lists the ids of the groups the user belongs to.
        assertEquals("200 [1,10]", get("/api/v1/userRoleMap", "userId", DANA));
        // Error bodies carry more fields, so only the error code is matched with a regex.
        assertTrue(get("/api/v1/userRoleMap", "userId", null).matches("400 .*\"error\":\"RPA_USER_NOT_FOUND\".*"));
        assertEquals("200 \"Finance\"", get("/api/v1/groupName", "groupId", "10"));
        assertTrue(get("/api/v1/groupName", "groupId", null).matches("400 .*\"error\":\"GROUP_NOT_SPECIFIED\".*"));
        // An unknown group id 99 is reported as insufficient privilege, not as a missing group.
        assertTrue(get("/api/v1/groupName", "groupId", "99").matches("400 .*\"error\":\"RPA_INSUFFICIENT_PRIVILEGE\".*"));
    }

    /**
     * Builds the request with context path, servlet path and path info set separately, as a
     * container would split /suite/webapi/whoami.
     */
    MockHttpServletResponse webApi(String token, MockHttpSession session) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/suite/webapi/whoami");
        request.setContextPath("/suite");
        request.setServletPath("/webapi");
        request.setPathInfo("/whoami");
        request.addHeader("Authorization", "RpaBearer " + token);
        request.addHeader("User-UUID", DANA);
        request.setSession(session);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // MockFilterChain runs rpaTokenFilter first and then the HostWebApi servlet, which answers
        // only if the filter let the request through.
        new MockFilterChain(new HostWebApi(), context().getBean("rpaTokenFilter", Filter.class)).doFilter(request, response);
        return response;
    }

    @Test
    void rpaBearerSignInForWebApis() throws Exception {
        // With the right token the web API sees the request as signed in as the user named by the
        // User-UUID header.
        assertEquals("dana.designer", JsonParser.parseString(webApi(RPA_TOKEN, null).getContentAsString())
            .getAsJsonObject().get("username").getAsString());
        MockHttpServletResponse wrong = webApi("wrong-token", null);
        assertEquals(401, wrong.getStatus());
        // A wrong token gets 401 with the host's Basic challenge.
        assertEquals("Basic realm=\"host\"", wrong.getHeader("WWW-Authenticate"));

        MockHttpSession session = new MockHttpSession();
        // By default a session sent with the bearer request is accepted, but it is invalidated
        // afterwards.
        assertEquals(200, webApi(RPA_TOKEN, session).getStatus());
        assertTrue(session.isInvalid());
        // With the disallow property set, the same request with a session is refused instead.
        System.setProperty(DISALLOW_SESSION, "true");
        assertEquals(401, webApi(RPA_TOKEN, new MockHttpSession()).getStatus());

        // Turning the RPA feature off makes even a valid token fail, and no authentication is left
        // behind in the context.
        System.setProperty("conf.features.rpa.enabled", "false");
        assertEquals(401, webApi(RPA_TOKEN, null).getStatus());
        assertNull(SecurityContextHolder.getContext().getAuthentication());
    }
}

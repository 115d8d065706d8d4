/*
 * Drives the evaluate and datatype definition endpoints through the plug-in's RPA request handler,
 * checking exact JSON results and the error code of each kind of bad input. evaluate builds a POST
 * with a User-UUID header and turns single quotes into double quotes, so JSON bodies can be
 * written inline. result then requires status 200, and assertError requires 400 plus a given error
 * code. The trial test sets a system property and restarts the shared context, then restores both
 * in a finally block so later tests see the default settings.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.torneno.suite.cfg.ConfigurationFactory;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import standin.rpaserver.RpaServerStandIn;

class ExpressionJobsTest extends PluginTestSupport {
    /**
     * Sent as the User-UUID header on each evaluate call; the last case of evaluateErrorPaths
     * shows the handler rejects requests without it.
     */
    static final String DESIGNER = "6f1d2c3a-0002-4a1b-9c01-d0000000000d";
    /**
     * Qualified name of a record type known to the host, used both as the uuid of a cdt binding
     * and as the id of a datatype definition.
     */
    static final String INVOICE = "{urn:com:torneno:types:rpa}Invoice";

    static MockHttpServletResponse evaluate(String path, String body) throws Exception {
        MockHttpServletRequest request = rpaRequest("POST", "/api/v1/" + path);
        request.addHeader("User-UUID", DESIGNER);
        // Every single quote becomes a double quote, so a quote inside an expression is written in
        // Java as \\'; it reaches this replace as \' and ends up as \" in the JSON, an escaped
        // quote inside the string.
        request.setContent(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return rpa(request);
    }

    static String result(String path, String body) throws Exception {
        MockHttpServletResponse response = evaluate(path, body);
        // The body is passed as the assertion message, so a wrong status shows the handler's error
        // JSON.
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return response.getContentAsString();
    }

    static void assertError(String code, MockHttpServletResponse response) throws Exception {
        assertEquals(400, response.getStatus(), response.getContentAsString());
        // Checks only that the error field with this code appears in the body, so other fields in
        // the response don't affect the assertion.
        assertTrue(response.getContentAsString().contains("\"error\":\"" + code + "\""), response.getContentAsString());
    }

    @Test
    void evaluateWithBindings() throws Exception {
        // A primitive rpaBinding is read as pv!name: count 5 plus 1 gives the int 6, wrapped as
        // result with #t for the type's qualified name and #v for the value.
        assertEquals("{\"result\":{\"#t\":\"{http://www.w3.org/2001/XMLSchema}int\",\"#v\":6}}", result("evaluate",
            "{'expression': 'pv!count + 1', 'rpaBindings': {'count': {'bindingsType': 'primitive', 'bindingsValue': 5}}}"));
        // The conditional endpoint mixes rpaBindings under pv with ordinary bindings grouped by
        // domain, here ri; ri!half / 2 turns 5 into 2.5, and & joins all parts into one string.
        assertEquals("{\"result\":{\"#t\":\"{http://www.w3.org/2001/XMLSchema}string\",\"#v\":\"Hi Ann, 2.5\"}}", result("evaluate/conditional",
            "{'expression': 'pv!greeting & \\' \\' & ri!who & \\', \\' & ri!half / 2', 'rpaBindings': {'greeting': {'bindingsType': 'primitive', 'bindingsValue': 'Hi'}},"
                + "'bindings': {'ri': {'who': {'bindingsType': 'primitive', 'bindingsValue': 'Ann'}, 'half': {'bindingsType': 'primitive', 'bindingsValue': 5}}}}"));
        // A cdt binding carries the record type's qualified name in uuid, so its dictionary value
        // can be navigated by field, here two levels deep.
        assertEquals("{\"result\":{\"#t\":\"{http://www.w3.org/2001/XMLSchema}string\",\"#v\":\"Bo\"}}", result("evaluate",
            "{'expression': 'pv!invoice.customer.name', 'rpaBindings': {'invoice': {'bindingsType': 'cdt', 'uuid': '" + INVOICE + "',"
                + " 'bindingsValue': {'number': 'A1', 'amount': 3, 'customer': {'name': 'Bo'}}}}}"));
    }

    @Test
    void evaluateErrorPaths() throws Exception {
        String count = "'count': {'bindingsType': 'primitive', 'bindingsValue': 1}";
        // Each case trips a different check: truncated JSON, an incomplete expression, an unknown
        // pv variable, a domain named mine, a pv domain given alongside rpaBindings, an unknown
        // bindingsType, a cdt without uuid, and a binding that is an array instead of a
        // dictionary.
        assertError("RPA_EVALUATION_JSON_INVALID", evaluate("evaluate", "{'expression': "));
        assertError("RPA_EVALUATION_EXPRESSION_SYNTAX_INVALID", evaluate("evaluate", "{'expression': '1 +'}"));
        assertError("RPA_EVALUATION_EXPRESSION_EVALUATION_EXCEPTION", evaluate("evaluate", "{'expression': 'pv!missing'}"));
        assertError("RPA_DOMAIN_NOT_VALID", evaluate("evaluate", "{'expression': '1', 'bindings': {'mine': {" + count + "}}}"));
        assertError("RPA_DOMAIN_PV", evaluate("evaluate", "{'expression': '1', 'rpaBindings': {" + count + "}, 'bindings': {'pv': {" + count + "}}}"));
        assertError("RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_VALID_TYPE", evaluate("evaluate", "{'expression': '1', 'rpaBindings': {'x': {'bindingsType': 'other', 'bindingsValue': 1}}}"));
        assertError("RPA_EVALUATION_WORKFLOW_BINDINGS_DATATYPE_MISSING_UUID", evaluate("evaluate", "{'expression': '1', 'rpaBindings': {'x': {'bindingsType': 'cdt', 'bindingsValue': {}}}}"));
        assertError("RPA_EVALUATION_WORKFLOW_BINDINGS_NOT_DICTIONARY", evaluate("evaluate", "{'expression': '1', 'rpaBindings': {'x': [1]}}"));
        // A suffix under evaluate other than conditional gets an error code specific to the
        // evaluate endpoints.
        assertError("RPA_EVALUATION_INVALID_ENDPOINT", evaluate("evaluate/other", "{'expression': '1'}"));
        // The conditional endpoint needs a result that casts to text, and a dictionary literal
        // doesn't.
        assertError("RPA_EVALUATION_CONDITIONAL_MUST_CAST_TO_STRING", evaluate("evaluate/conditional", "{'expression': '{a: 1}'}"));
        // Built with rpaRequest directly, so the token is valid but the User-UUID header is
        // absent.
        MockHttpServletRequest noUser = rpaRequest("POST", "/api/v1/evaluate");
        noUser.setContent("{\"expression\": \"1\"}".getBytes(StandardCharsets.UTF_8));
        assertError("RPA_USER_UUID_HEADER_NOT_FOUND", rpa(noUser));
    }

    @Test
    void datatypeDefinition() throws Exception {
        MockHttpServletRequest request = rpaRequest("GET", "/api/v1/datatypes/definition");
        request.addHeader("User-UUID", DESIGNER);
        request.setParameter("id", INVOICE);
        // Each field is listed with its type's qualified name and an isCdt flag, which is true
        // only for the nested record type; id, name and qName describe the record type itself.
        assertEquals("{\"result\":{\"instanceProperties\":[{\"uuid\":\"{http://www.w3.org/2001/XMLSchema}string\",\"name\":\"number\",\"isCdt\":false},"
            + "{\"uuid\":\"{http://www.w3.org/2001/XMLSchema}double\",\"name\":\"amount\",\"isCdt\":false},"
            + "{\"uuid\":\"{urn:com:torneno:types:rpa}Customer\",\"name\":\"customer\",\"isCdt\":true}],"
            + "\"id\":702,\"name\":\"Invoice\",\"qName\":\"" + INVOICE + "\"}}", rpa(request).getContentAsString());
        // A primitive type id exists but isn't a record type, and for that the handler answers 200
        // with an empty body instead of an error.
        request.setParameter("id", "{http://www.w3.org/2001/XMLSchema}string");
        MockHttpServletResponse notRecord = rpa(request);
        assertEquals(200, notRecord.getStatus());
        assertEquals("", notRecord.getContentAsString());
        request.setParameter("id", "{urn:nowhere}Nothing");
        assertError("RPA_DATATYPE_NOT_FOUND", rpa(request));
        // Leaving out the id parameter gives a different code from an id that matches no type.
        request.removeParameter("id");
        assertError("RPA_DATATYPE_IDENTIFIER_NOT_FOUND", rpa(request));
    }

    @Test
    void storedAndDisplayForm() throws Exception {
        // Display form names rules and types by name; the unknown rule and the rule! text inside a
        // string literal must come through unchanged.
        String display = "rule!RPA_addTax(pv!amount) & type!Invoice & rule!Unknown(\"rule!RPA_greeting\")";
        // Stored form replaces the known rule's name with its quoted uuid, and the type's name
        // with its quoted qualified name.
        String stored = "'rule!0006b4d2-ru01-4e00-a601-addtax000001'(pv!amount) & 'type!" + INVOICE + "' & rule!Unknown(\"rule!RPA_greeting\")";
        // The expression is passed in as a text binding, so its double quotes are escaped for the
        // JSON body.
        String binding = "{'bindingsType': 'primitive', 'bindingsValue': '" + display.replace("\"", "\\\"") + "'}";
        assertTrue(result("evaluate", "{'expression': 'rpaToStoredForm(pv!e)', 'rpaBindings': {'e': " + binding + "}}")
            .contains("\"#v\":\"" + stored.replace("\"", "\\\"") + "\""));
        // Converting back to display form restores the rule name but keeps the type as its quoted
        // qualified name, which is why the expected text swaps type!Invoice for it.
        assertTrue(result("evaluate", "{'expression': 'rpaToDisplayForm(rpaToStoredForm(pv!e))', 'rpaBindings': {'e': " + binding + "}}")
            .contains("\"#v\":\"" + display.replace("type!Invoice", "'type!" + INVOICE + "'").replace("\"", "\\\"") + "\""));
    }

    @Test
    void updateUsersForTrialOnlyOnCloudTrialSites() throws Exception {
        // Without the cloud trial setting, the function fails with an evaluation exception.
        assertError("RPA_EVALUATION_EXPRESSION_EVALUATION_EXCEPTION", evaluate("evaluate", "{'expression': 'updateUsersForTrial({\\'dana.designer\\'})'}"));
        // An RPA server listening on port 8082 and accepting RPA_TOKEN receives the user sync that
        // the function sends.
        RpaServerStandIn rpaServer = RpaServerStandIn.start(8082, RPA_TOKEN, null);
        System.setProperty("conf.suite.cloud.trial.site", "true");
        try {
            // Both the configuration and the context are rebuilt so the new system property is
            // read; the finally block repeats this after clearing the property.
            ConfigurationFactory.reset();
            restartContext();
            assertEquals("{\"result\":{\"#t\":\"{http://www.w3.org/2001/XMLSchema}boolean\",\"#v\":true}}",
                result("evaluate", "{'expression': 'updateUsersForTrial({\\'dana.designer\\', \\'olga.ops\\'})'}"));
            // Both usernames passed to the function reach the RPA server as users, each with
            // isTrial set to true.
            Map<String, JsonObject> users = rpaServer.users();
            assertEquals(2, users.size(), users.toString());
            users.values().forEach(user -> assertTrue(user.get("isTrial").getAsBoolean(), user.toString()));
        } finally {
            System.clearProperty("conf.suite.cloud.trial.site");
            ConfigurationFactory.reset();
            restartContext();
            rpaServer.stop();
        }
    }
}

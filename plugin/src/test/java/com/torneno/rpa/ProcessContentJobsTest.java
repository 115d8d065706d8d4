/*
 * Covers the object search, parameter listing, process start, document upload and smart service
 * rerun endpoints of the RPA handler. call builds each request by hand and also parses the query
 * string into parameters. It can also swap the body for a generated stream of a chosen length, so
 * size limits are tested without holding the bytes. Results are checked against the host's data
 * and its side effects: started processes recorded by the host, files under the documents folder,
 * and entries in the readied work list.
 */
package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.process.workpoller.WorkServiceImpl;
import com.torneno.rpa.process.RerunSmartServiceToken;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import javax.servlet.ServletInputStream;
import org.apache.commons.io.input.NullInputStream;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.DelegatingServletInputStream;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import standin.host.HostObjects;

class ProcessContentJobsTest extends PluginTestSupport {
    /**
     * Uuid of the Process Invoice model, whose host id shows as 501 in the started-process record.
     */
    static final String INVOICE = "0005a3c1-pm01-4f00-b501-invoice00001";
    /**
     * Uuid of the Onboard Customer model, host id 502.
     */
    static final String ONBOARD = "0005a3c1-pm02-4f00-b502-onboarding02";
    /**
     * Root folder for uploaded documents, where each file lands under its folder id, then its doc
     * id, then its name.
     */
    static final File DOCUMENTS = new File(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBasePath(), "documents");

    static MockHttpServletResponse call(String method, String path, String query, String body, long generatedBytes, String type) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/suite/rpa/rest" + path) {
            @Override
            public ServletInputStream getInputStream() {
                // NullInputStream yields generatedBytes bytes without storing them; with 0 the
                // content set on the request is read as usual.
                return generatedBytes > 0 ? new DelegatingServletInputStream(new NullInputStream(generatedBytes)) : super.getInputStream();
            }
        };
        request.setPathInfo(path);
        request.addHeader("Authorization", "Basic " + RPA_TOKEN);
        request.addHeader("User-UUID", "6f1d2c3a-0002-4a1b-9c01-d0000000000d");
        request.setQueryString(query);
        request.setContentType(type);
        // MockHttpServletRequest doesn't turn setQueryString into parameters, so each query pair
        // is added by hand; a null query gives no pairs.
        URLEncodedUtils.parse(query, StandardCharsets.UTF_8).forEach(p -> request.addParameter(p.getName(), p.getValue()));
        request.setContent(body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        return rpa(request);
    }

    static MockHttpServletResponse call(String method, String path, String query, String body) throws Exception {
        return call(method, path, query, body, 0, null);
    }

    static JsonElement json(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JsonParser.parseString(response.getContentAsString());
    }

    static void assertError(String code, MockHttpServletResponse response) throws Exception {
        assertEquals(400, response.getStatus(), response.getContentAsString());
        assertTrue(response.getContentAsString().contains("\"error\":\"" + code + "\""), response.getContentAsString());
    }

    /**
     * Collects the name of each listed object in the handler's order and returns it as a bracketed
     * list string.
     */
    static String names(String type, String query) throws Exception {
        return StreamSupport.stream(json(call("GET", "/api/v1/" + type + "/list", query, null)).getAsJsonArray().spliterator(), false)
            .map(o -> o.getAsJsonObject().get("name").getAsString()).collect(Collectors.toList()).toString();
    }

    @Test
    void listObjectsSearchesTheHostsObjectsOfTheTypeSortedAndPaged() throws Exception {
        // The type segment matches regardless of case (processModel and processmodel), and so does
        // the search phrase, since INVOICE finds Process Invoice.
        assertEquals("[{\"name\":\"Process Invoice\",\"uuid\":\"" + INVOICE + "\"}]", json(call("GET", "/api/v1/processModel/list", "name=INVOICE", null)).toString());
        // Searching by a model's uuid also finds that model.
        assertEquals("[Onboard Customer]", names("processmodel", "name=" + ONBOARD));
        // An empty phrase lists every model of the type, sorted by name.
        assertEquals("[Onboard Customer, Process Invoice]", names("processmodel", "name="));
        // startIndex counts from 1: with the sorted list Onboard Customer, Process Invoice,
        // startIndex=2 and batchSize=1 give only Process Invoice.
        assertEquals("[Process Invoice]", names("processmodel", "name=&startIndex=2&batchSize=1"));
        assertEquals("[RPA_addTax, RPA_greeting]", names("rule", "name=rpa"));
        // The phrase o matches anywhere in a name, not only at its start.
        assertEquals("[Invoices, Robot Uploads]", names("docfolder", "name=o"));
        assertEquals("[Customer, Invoice, Map]", names("datatypes", "name="));
        // A missing name parameter is an error, while an empty one lists everything.
        assertError("RPA_SEARCH_PHRASE_NOT_FOUND", call("GET", "/api/v1/rule/list", null, null));
        assertError("RPA_INVALID_OBJECT_TYPE", call("GET", "/api/v1/widget/list", "name=a", null));
    }

    @Test
    void listParametersGivesTheParametersWithTheirTypeNames() throws Exception {
        JsonObject model = json(call("GET", "/api/v1/processmodel/params", "uuid=" + INVOICE, null)).getAsJsonObject();
        assertEquals("Process Invoice", model.get("designObjectName").getAsString());
        // Each parameter's values, in order, are name, type display name, isList and isRequired;
        // only invoiceNumber is required and only tags is a list.
        assertEquals("[invoiceNumber Text false true, amount Number (Decimal) false false, dueDate Date false false, "
            + "approved Boolean false false, tags List of Text true false]", StreamSupport.stream(model.getAsJsonArray("parameters").spliterator(), false)
            .map(p -> p.getAsJsonObject().entrySet().stream().map(e -> e.getValue().getAsString()).collect(Collectors.joining(" ")))
            .collect(Collectors.toList()).toString());
        assertEquals("{\"parameters\":[{\"name\":\"amount\",\"type\":\"Number (Decimal)\",\"isList\":false,\"isRequired\":false}],\"designObjectName\":\"RPA_addTax\"}",
            json(call("GET", "/api/v1/rule/params", "uuid=0006b4d2-ru01-4e00-a601-addtax000001", null)).toString());
        // A missing uuid has its own code, and the code for an unknown uuid depends on whether a
        // process model or a rule was asked for.
        assertError("RPA_UUID_NOT_FOUND", call("GET", "/api/v1/rule/params", null, null));
        assertError("RPA_LIST_PARAM_PROCESS_NOT_FOUND", call("GET", "/api/v1/processmodel/params", "uuid=nope", null));
        assertError("RPA_LIST_PARAM_RULE_NOT_FOUND", call("GET", "/api/v1/rule/params", "uuid=nope", null));
    }

    @Test
    void startProcessCastsTheParametersToTheirTypes() throws Exception {
        String run = "/api/v1/processmodel/run";
        // Plain parameters are cast to the model's types: the number 42 becomes Text, the string
        // 12.5 becomes a decimal and the date string a Date, while approved, which is left out,
        // stays null.
        long id = json(call("POST", run, null, "{\"uuid\":\"" + INVOICE + "\",\"parameters\":{\"invoiceNumber\":42,\"amount\":\"12.5\","
            + "\"dueDate\":\"Fri Jan 03 00:00:00 CST 2020\",\"tags\":[\"a\",\"b\"]}}")).getAsJsonObject().get("processId").getAsLong();
        // The host keeps a description of each started process under its id, showing each cast
        // value with its type.
        assertEquals("Started process " + id + " of model Process Invoice (501) with {invoiceNumber=42 (Text), amount=12.5 (Number (Decimal)), "
            + "dueDate=2020-01-03 (Date), approved=null (Boolean), tags=[a, b] (List of Text)}", context().getBean(HostObjects.class).startedProcesses.get(id));
        // With the value+json content type, parameters come from processBindingExpressions
        // evaluated against rpaBindings: pv!staff is 40, so employees is 40 + 2 = 42, and the two
        // text literals join into one customer name.
        id = json(call("POST", run, null, "{'uuid': '" + ONBOARD + "', 'rpaBindings': {'staff': {'bindingsType': 'primitive', 'bindingsValue': 40}}, "
            + "'processBindingExpressions': {'customerName': {'expression': '\\\"ACME\\\" & \\\" Ltd\\\"'}, 'employees': {'expression': 'pv!staff + 2'}}}",
            0, "application/vnd.rpa.value+json")).getAsJsonObject().get("processId").getAsLong();
        assertEquals("Started process " + id + " of model Onboard Customer (502) with {customerName=ACME Ltd (Text), employees=42 (Number (Integer)), "
            + "startAt=null (Date and Time), owner=null (User)}", context().getBean(HostObjects.class).startedProcesses.get(id));
        // Each case stops at a different check: bad JSON, no uuid, no parameters, an unknown
        // model, a value that can't be cast to Number (Integer), and a required parameter left
        // out.
        assertError("RPA_MALFORMED_JSON", call("POST", run, null, "{\"uuid\":"));
        assertError("RPA_UUID_NOT_FOUND_IN_JSON", call("POST", run, null, "{\"parameters\":{}}"));
        assertError("RPA_PARAM_NOT_FOUND_IN_JSON", call("POST", run, null, "{\"uuid\":\"" + ONBOARD + "\"}"));
        assertError("RPA_PROCESS_MODEL_NOT_FOUND", call("POST", run, null, "{\"uuid\":\"nope\",\"parameters\":{}}"));
        assertError("RPA_PROCESS_PARAM_CAST_ERROR", call("POST", run, null, "{\"uuid\":\"" + ONBOARD + "\",\"parameters\":{\"customerName\":\"A\",\"employees\":\"many\"}}"));
        assertError("RPA_REQUIRED_PARAM_NOT_FOUND", call("POST", run, null, "{\"uuid\":\"" + ONBOARD + "\",\"parameters\":{\"employees\":3}}"));
    }

    @Test
    void uploadDocumentStoresTheBytesUnderANewIdInTheFolder() throws Exception {
        // A random name keeps this run's files apart from files of earlier runs in the shared
        // documents folder.
        String name = "invoice-" + UUID.randomUUID();
        // docname gives the file name and docfolderid the folder; the returned docId becomes part
        // of the stored path.
        long first = json(call("POST", "/api/v1/uploadDoc", "docname=" + name + ".txt&docfolderid=801", "total: 12.50")).getAsJsonObject().get("docId").getAsLong();
        assertArrayEquals("total: 12.50".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(DOCUMENTS, "801/" + first + "/" + name + ".txt").toPath()));
        // Parameter names match regardless of case (DocName), a folder can also be given by uuid,
        // and a later upload gets a larger docId.
        assertTrue(first < json(call("POST", "/api/v1/uploadDoc", "DocName=" + name + "&docfolderuuid=0008c5e3-fo01-4d00-9801-robotuploads", "x"))
            .getAsJsonObject().get("docId").getAsLong());

        // A missing name, a missing folder, a non-numeric folder id and an unknown folder uuid
        // each have their own code.
        assertError("RPA_DOC_NAME_NOT_FOUND", call("POST", "/api/v1/uploadDoc", "docfolderid=801", "x"));
        assertError("RPA_DOC_FOLDER_UUID_NOT_FOUND", call("POST", "/api/v1/uploadDoc", "docname=a.txt", "x"));
        assertError("RPA_DOC_FOLDER_ID_NOT_VALID", call("POST", "/api/v1/uploadDoc", "docname=a.txt&docfolderid=eight", "x"));
        assertError("RPA_DOC_FOLDER_NOT_FOUND", call("POST", "/api/v1/uploadDoc", "docname=a.txt&docfolderuuid=nope", "x"));
        // Uploading the same name into folder 801 a second time is refused as a saving error.
        assertError("RPA_DOC_SAVING_ERROR", call("POST", "/api/v1/uploadDoc", "docname=" + name + ".txt&docfolderid=801", "again"));
        // This body is expected to be reported as a virus.
        assertError("RPA_DOC_VIRUS_FOUND", call("POST", "/api/v1/uploadDoc", "docname=" + name + ".com&docfolderid=802",
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"));
        // 200,000,001 bytes is one byte over 200,000,000, and the error message states the limit
        // as 200 MB.
        MockHttpServletResponse tooLarge = call("POST", "/api/v1/uploadDoc", "docname=" + name + ".bin&docfolderid=802", null, 200_000_001L, null);
        assertError("RPA_DOC_TOO_LARGE", tooLarge);
        assertTrue(tooLarge.getContentAsString().contains("200 MB"));
        // Neither the rejected virus upload nor the oversized one may leave a file with this run's
        // name in any document folder under 802.
        assertEquals(0, new File(DOCUMENTS, "802").listFiles(d -> d.list((f, n) -> n.startsWith(name)).length > 0).length);
    }

    @Test
    void rerunSmartServiceReadiesTheWorkUntilTheTokenExpires() throws Exception {
        // A token for engine 3 and work id 4242 with an execution id; the expected context reads
        // its start time back from the token.
        RerunSmartServiceToken token = new RerunSmartServiceToken(3, 4242L, "exec-77");
        assertEquals(200, call("POST", "/api/v1/rerunSmartService", null, new Gson().toJson(token)).getStatus());
        // READIED records readied work in order, so the last entry is the one produced by this
        // call.
        WorkServiceImpl.ReadiedWork work = WorkServiceImpl.READIED.get(WorkServiceImpl.READIED.size() - 1);
        // The context carries the execution id and the token's start time, and the retry count
        // starts at 0.
        assertEquals("3 4242 {executionId=exec-77, startTimeMillis=" + token.getStartTime() + ", numberRetried=0}",
            work.engine + " " + work.workId + " " + work.context);

        int readied = WorkServiceImpl.READIED.size();
        // This token has an explicit start time just before now and is treated as expired: the
        // handler answers 400 and READIED doesn't grow.
        RerunSmartServiceToken expired = new RerunSmartServiceToken(3, 4243L, "exec-78", System.currentTimeMillis() - 1, 2);
        assertEquals(400, call("POST", "/api/v1/rerunSmartService", null, new Gson().toJson(expired)).getStatus());
        assertEquals(readied, WorkServiceImpl.READIED.size());
    }
}

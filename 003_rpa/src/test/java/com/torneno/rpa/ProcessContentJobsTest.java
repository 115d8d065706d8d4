package com.torneno.rpa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torneno.process.workpoller.WorkServiceImpl;
import com.torneno.rpa.process.RerunSmartServiceToken;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import javax.servlet.ServletInputStream;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.DelegatingServletInputStream;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ProcessContentJobsTest extends PluginTestSupport {
    static final String DESIGNER = "6f1d2c3a-0002-4a1b-9c01-d0000000000d";
    static final String ROBOT_UPLOADS = "0008c5e3-fo01-4d00-9801-robotuploads";

    static MockHttpServletRequest request(String method, String path, String query, String body) {
        MockHttpServletRequest request = rpaRequest(method, path);
        request.addHeader("User-UUID", DESIGNER);
        request.setQueryString(query);
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.addParameter(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        if (body != null) {
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        return request;
    }

    static JsonElement json(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JsonParser.parseString(response.getContentAsString());
    }

    static void assertError(String code, MockHttpServletResponse response) throws Exception {
        assertEquals(400, response.getStatus(), response.getContentAsString());
        assertTrue(response.getContentAsString().contains("\"error\":\"" + code + "\""), response.getContentAsString());
    }

    static MockHttpServletResponse upload(String query, String content) throws Exception {
        return rpa(request("POST", "/api/v1/uploadDoc", query, content));
    }

    @Test
    void uploadDocumentStoresTheBytesUnderANewIdInTheFolder() throws Exception {
        String name = "invoice-" + UUID.randomUUID();
        long first = json(upload("docname=" + name + ".txt&docfolderid=801", "total: 12.50")).getAsJsonObject().get("docId").getAsLong();
        File stored = new File(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBasePath(), "documents/801/" + first + "/" + name + ".txt");
        assertArrayEquals("total: 12.50".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(stored.toPath()));
        long second = json(upload("DocName=" + name + "&docfolderuuid=" + ROBOT_UPLOADS, "x")).getAsJsonObject().get("docId").getAsLong();
        assertTrue(second > first);

        assertError("RPA_DOC_NAME_NOT_FOUND", upload("docfolderid=801", "x"));
        assertError("RPA_DOC_FOLDER_UUID_NOT_FOUND", upload("docname=a.txt", "x"));
        assertError("RPA_DOC_FOLDER_ID_NOT_VALID", upload("docname=a.txt&docfolderid=eight", "x"));
        assertError("RPA_DOC_FOLDER_NOT_FOUND", upload("docname=a.txt&docfolderuuid=no-such-folder", "x"));
        assertError("RPA_DOC_SAVING_ERROR", upload("docname=" + name + ".txt&docfolderid=801", "again"));
        assertError("RPA_DOC_VIRUS_FOUND", upload("docname=" + name + "-v.txt&docfolderid=802",
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"));

        MockHttpServletRequest large = new MockHttpServletRequest() {
            @Override
            public ServletInputStream getInputStream() {
                return new DelegatingServletInputStream(new InputStream() {
                    long left = 200_000_001L;

                    @Override
                    public int read() {
                        return left-- > 0 ? 'a' : -1;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) {
                        int n = (int) Math.min(len, left);
                        left -= n;
                        return n > 0 ? n : -1;
                    }
                });
            }
        };
        MockHttpServletRequest plain = request("POST", "/api/v1/uploadDoc", "docname=" + name + "-big.bin&docfolderid=802", null);
        large.setPathInfo(plain.getPathInfo());
        large.setQueryString(plain.getQueryString());
        large.addHeader("Authorization", plain.getHeader("Authorization"));
        large.addHeader("User-UUID", DESIGNER);
        MockHttpServletResponse tooLarge = rpa(large);
        assertError("RPA_DOC_TOO_LARGE", tooLarge);
        assertTrue(tooLarge.getContentAsString().contains("200 MB"));
        assertEquals(0, new File(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBasePath(), "documents/802")
            .listFiles(d -> new File(d, name + "-big.bin").exists() || new File(d, name + "-v.txt").exists()).length);
    }

    @Test
    void rerunSmartServiceReadiesTheWorkUntilTheTokenExpires() throws Exception {
        RerunSmartServiceToken token = new RerunSmartServiceToken(3, 4242L, "exec-77");
        MockHttpServletResponse response = rpa(request("POST", "/api/v1/rerunSmartService", null, new Gson().toJson(token)));
        assertEquals(200, response.getStatus());
        WorkServiceImpl.ReadiedWork work = WorkServiceImpl.READIED.get(WorkServiceImpl.READIED.size() - 1);
        assertEquals(3, work.engine);
        assertEquals(4242L, work.workId);
        assertEquals("exec-77", work.context.get("executionId"));
        assertEquals(String.valueOf(token.getStartTime()), work.context.get("startTimeMillis"));
        assertEquals("0", work.context.get("numberRetried"));

        int readied = WorkServiceImpl.READIED.size();
        RerunSmartServiceToken expired = new RerunSmartServiceToken(3, 4243L, "exec-78", System.currentTimeMillis() - 1, 2);
        assertEquals(400, rpa(request("POST", "/api/v1/rerunSmartService", null, new Gson().toJson(expired))).getStatus());
        assertEquals(readied, WorkServiceImpl.READIED.size());
    }
}

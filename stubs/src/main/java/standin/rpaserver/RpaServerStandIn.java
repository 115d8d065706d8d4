// Stand-in of the RPA server (robots) for local runs and tests, not the real thing.
package standin.rpaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Serves the paths under /rpa/rest/ that the plug-in calls: internal calls carry the RPA token,
 * robot calls the API key of a connected system. State is in memory, executions seeded from JSON.
 */
public class RpaServerStandIn {

    private static final String PREFIX = "/rpa/rest/";
    private static final String BEARER = "Bearer ";
    private static final String SEED_RESOURCE = "/rpa-executions.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final String token;
    private final Set<String> apiKeys;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> executions = new LinkedHashMap<>();
    /** Per execution: the callback tokens, keyed by the token without its times (startTime, ttl). */
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final List<String> killedSessions = new ArrayList<>();
    private boolean executionsEnabled;
    private long nextExecutionId = 1;

    private RpaServerStandIn(int port, String token, Set<String> apiKeys, JsonArray seed) throws IOException {
        this.token = token;
        this.apiKeys = new LinkedHashSet<>(apiKeys);
        for (JsonElement e : seed) {
            JsonObject execution = e.getAsJsonObject().deepCopy();
            String id = execution.get("executionId").getAsString();
            executions.put(id, execution);
            if (id.matches("\\d{1,18}")) {
                nextExecutionId = Math.max(nextExecutionId, Long.parseLong(id) + 1);
            }
        }
        server = HttpServer.create(new InetSocketAddress(System.getProperty("rpa.host", "localhost"), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Starts on the port (0: a free one); a null file means the class-path seed. API keys from rpa.apikeys. */
    public static RpaServerStandIn start(int port, String token, Path executionsFile) throws IOException {
        String keys = System.getProperty("rpa.apikeys", "rpa-connected-system-key");
        return start(port, token, executionsFile, new LinkedHashSet<>(Arrays.asList(keys.split("\\s*,\\s*"))));
    }

    public static RpaServerStandIn start(int port, String token, Path executionsFile, Set<String> apiKeys) throws IOException {
        InputStream in = executionsFile != null ? Files.newInputStream(executionsFile)
            : RpaServerStandIn.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            throw new FileNotFoundException(SEED_RESOURCE);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new RpaServerStandIn(port, token, apiKeys, JsonParser.parseReader(reader).getAsJsonArray());
        }
    }

    public static void main(String[] args) throws IOException {
        String file = System.getProperty("rpa.executions");
        RpaServerStandIn standIn = start(Integer.getInteger("rpa.port", 8082),
            System.getProperty("rpa.token", customPropertiesToken()), file == null ? null : Paths.get(file));
        System.out.println("[rpa-server] listening on port " + standIn.port());
    }

    /** The host's RPA token: key MemoizedTokenSupplier.RPA_AUTH_TOKEN_KEY of /custom.properties. */
    private static String customPropertiesToken() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = RpaServerStandIn.class.getResourceAsStream("/custom.properties")) {
            if (in != null) {
                properties.load(in);
            }
        }
        return properties.stringPropertyNames().stream().filter(k -> k.endsWith(".rpa.token"))
            .map(properties::getProperty).findFirst().orElse(null);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized Map<String, JsonObject> users() {
        Map<String, JsonObject> copy = new LinkedHashMap<>();
        users.forEach((uuid, user) -> copy.put(uuid, user.deepCopy()));
        return copy;
    }

    public synchronized Set<String> tokens(String executionId) {
        return new LinkedHashSet<>(tokens.getOrDefault(executionId, new HashMap<>()).values());
    }

    public synchronized boolean executionsEnabled() {
        return executionsEnabled;
    }

    public synchronized List<String> killedSessions() {
        return new ArrayList<>(killedSessions);
    }

    /** The execution as held (executionId, result, resultProperties, failedSectionName, workflowVariables), or null. */
    public synchronized JsonObject execution(String executionId) {
        JsonObject execution = executions.get(executionId);
        return execution == null ? null : execution.deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        StringBuilder note = new StringBuilder();
        int status = 200;
        JsonObject answer;
        try {
            answer = object("invocationResult", "OK", "result", route(method, rawPath.substring(PREFIX.length()),
                query, exchange.getRequestHeaders().getFirst("Authorization"), body, note), "exceptionThrownText", null);
        } catch (Status s) {
            // the oo/ endpoints tell of an unknown execution in the answer (KO), not by the status
            status = s.code == 404 && rawPath.startsWith(PREFIX + "oo/") ? 200 : s.code;
            answer = error(s.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error("bad request: " + e);
        }
        System.out.println(("[rpa-server] " + method + " " + rawPath + (query == null ? "" : "?" + query)
            + (note.length() == 0 ? "" : " " + note) + " -> " + status).replace('\n', ' '));
        if (status == 304) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private JsonElement route(String method, String path, String query, String auth, String body, StringBuilder note) {
        String executionPrefix = "internal/oo/execution/";
        String callbackSuffix = "/rerunSmartServiceCallback";
        if (path.equals("console/heartbeat")) {
            // ArpaInternalClient sends no Authorization header for the heartbeat
            expect(method, "GET");
            return object("status", "UP", "executionsEnabled", executionsEnabled);
        } else if (path.equals("tk/oo/console/info")) {
            internal(method, "GET", auth);
            String version = System.getProperty("rpa.version", "9.9.9");
            note.append("version=").append(version);
            return object("version", version);
        } else if (path.equals("tk/oo/console/executions")) {
            internal(method, "PUT", auth);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            executionsEnabled = request.get("enable").getAsBoolean();
            note.append("enable=").append(executionsEnabled).append(" message=").append(request.get("message"));
            return object("enable", executionsEnabled);
        } else if (path.equals("tk/oo/user/updateUserInfo")) {
            internal(method, "POST", auth);
            return updateUsers(JsonParser.parseString(body).getAsJsonArray(), note);
        } else if (path.startsWith("tk/oo/user/killBrowserSession/")) {
            internal(method, "GET", auth);
            String uuid = decode(path.substring("tk/oo/user/killBrowserSession/".length()));
            killedSessions.add(uuid);
            note.append("uuid=").append(uuid).append(" known=").append(users.containsKey(uuid));
            return object("uuid", uuid, "known", users.containsKey(uuid));
        } else if (path.equals("robot/detailedResult")) {
            robot(method, "GET", auth);
            String id = query != null && query.startsWith("executionId=") ? decode(query.substring("executionId=".length())) : null;
            return copyOf(execution(id, note), "executionId", "result", "resultProperties");
        } else if (path.equals("oo/robot/resultWithVars")) {
            robot(method, "POST", auth);
            String id = JsonParser.parseString(body).getAsJsonObject().get("executionId").getAsString();
            return copyOf(execution(id, note), "executionId", "result", "workflowVariables", "failedSectionName");
        } else if (path.startsWith(executionPrefix) && path.endsWith(callbackSuffix)) {
            robot(method, "PUT", auth);
            String id = decode(path.substring(executionPrefix.length(), path.length() - callbackSuffix.length()));
            return registerToken(id, JsonParser.parseString(body).getAsJsonObject().get("token").getAsString(), note);
        } else if (path.equals("oo/robot/reexecute")) {
            robot(method, "POST", auth);
            return reexecute(JsonParser.parseString(body).getAsJsonObject().get("robotExecutionId").getAsString(), note);
        }
        throw new Status(404, "no such path: " + PREFIX + path);
    }

    private JsonElement updateUsers(JsonArray batch, StringBuilder note) {
        List<String> synced = new ArrayList<>();
        for (JsonElement e : batch) {
            JsonObject user = e.getAsJsonObject();
            if (!user.has("uuid") || user.get("uuid").isJsonNull()) {
                throw new Status(400, "user without uuid: " + user);
            }
            users.put(user.get("uuid").getAsString(), user.deepCopy());
            synced.add(text(user, "username") + "/" + user.get("uuid").getAsString() + "/active=" + text(user, "isActive"));
        }
        note.append("users=").append(synced);
        return object("updated", batch.size(), "total", users.size());
    }

    private JsonElement registerToken(String executionId, String callbackToken, StringBuilder note) {
        execution(executionId, note);
        String key = callbackToken;
        try {
            JsonObject parsed = JsonParser.parseString(callbackToken).getAsJsonObject();
            note.append(" token.executionId=").append(text(parsed, "executionId"))
                .append(" token.numRetried=").append(text(parsed, "numRetried"));
            parsed.remove("startTime");
            parsed.remove("ttl");
            key = parsed.toString();
        } catch (RuntimeException e) {
            note.append(" token=").append(callbackToken);
        }
        // the same work, execution and retry count again changes nothing: 304, the first token stays
        Map<String, String> registered = tokens.computeIfAbsent(executionId, k -> new LinkedHashMap<String, String>());
        if (registered.putIfAbsent(key, callbackToken) != null) {
            throw new Status(304, "token already registered");
        }
        return object("executionId", executionId, "tokens", registered.size());
    }

    /** The new execution copies the old one's variables and starts RUNNING, with no outcome yet. */
    private JsonElement reexecute(String previousId, StringBuilder note) {
        JsonObject copy = execution(previousId, note).deepCopy();
        String newId;
        do {
            newId = String.valueOf(nextExecutionId++);
        } while (executions.containsKey(newId));
        copy.addProperty("executionId", newId);
        copy.addProperty("result", "RUNNING");
        copy.add("resultProperties", new JsonObject());
        copy.add("failedSectionName", null);
        copy.addProperty("reexecutionOf", previousId);
        executions.put(newId, copy);
        note.append(" newExecutionId=").append(newId);
        return object("robotExecutionId", newId);
    }

    private JsonObject execution(String executionId, StringBuilder note) {
        note.append("executionId=").append(executionId);
        JsonObject execution = executionId == null ? null : executions.get(executionId);
        if (execution == null) {
            throw new Status(404, "unknown execution: " + executionId);
        }
        return execution;
    }

    private void internal(String method, String expected, String auth) {
        expect(method, expected);
        if (token == null || token.isEmpty() || !(BEARER + token).equals(auth)) {
            throw new Status(401, "RPA token missing or wrong");
        }
    }

    private void robot(String method, String expected, String auth) {
        expect(method, expected);
        if (auth == null || !auth.startsWith(BEARER) || !apiKeys.contains(auth.substring(BEARER.length()))) {
            throw new Status(401, "API key missing or wrong");
        }
    }

    private static void expect(String method, String expected) {
        if (!expected.equals(method)) {
            throw new Status(405, "method " + method + " not allowed, expected " + expected);
        }
    }

    private static JsonObject copyOf(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, source.has(key) ? source.get(key).deepCopy() : null);
        }
        return copy;
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String message) {
        return object("invocationResult", "KO", "result", null, "exceptionThrownText", message);
    }

    private static JsonObject object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJsonTree(map).getAsJsonObject();
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An answer other than 200, carried out of the route. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

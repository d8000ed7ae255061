// Stand-in for the push part of the app's server (notifications module: NotificationService): categories, the
// messages sent to the app (data files notifications/*_{appId}.json plus the ones sent while it runs), device
// registrations and dashboards info, geo-push zones. Answers are ResultDTO envelopes {"data": ...}.
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class NotificationRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Sent while the server runs, by app id. */
    static final Map<String, List<JsonNode>> SENT = new ConcurrentHashMap<>();
    /** Device registrations by registrationId, and dashboards info by uid. */
    static final Map<String, JsonNode> REGISTRATIONS = new ConcurrentHashMap<>();
    static final Map<String, JsonNode> DASHBOARDS = new ConcurrentHashMap<>();

    private NotificationRoutes() {
    }

    static void addAll(StubServer server) {
        server.get("/push/{appId}/categories", request -> list(server, "categories", request.param("appId")));
        server.get("/push/{appId}/zones", request -> list(server, "zones", request.param("appId")));
        server.get("/push/{appId}/messages", request -> messages(server, request));
        server.get("/push/{appId}/messages/{messageId}", request -> message(server, request));
        // The back office sending a push: the message gets the next id and the current date when it has none.
        server.post("/push/{appId}/messages", request -> send(server, request));
        server.post("/push/{appId}/registration", request -> keep(REGISTRATIONS, request, "registrationId"));
        server.post("/push/{appId}/dashboards", request -> keep(DASHBOARDS, request, "uid"));
    }

    /** GET messages?uid=&categories=1&categories=2: the messages of those categories (all when none), newest first. */
    private static StubServer.Response messages(StubServer server, StubServer.Request request) throws IOException {
        if (request.query("uid") == null) {
            return error(400, "uid is required");
        }
        List<String> categories = request.queryAll("categories");
        List<JsonNode> selected = new ArrayList<>();
        for (JsonNode message : all(server, request.param("appId"))) {
            if (categories.isEmpty() || categories.contains(message.path("category").asText())) {
                selected.add(message);
            }
        }
        selected.sort((a, b) -> b.path("date").asText().compareTo(a.path("date").asText()));
        ArrayNode data = MAPPER.createArrayNode();
        data.addAll(selected);
        return envelope(data);
    }

    private static StubServer.Response message(StubServer server, StubServer.Request request) throws IOException {
        for (JsonNode message : all(server, request.param("appId"))) {
            if (message.path("id").asText().equals(request.param("messageId"))) {
                return envelope(message);
            }
        }
        return error(404, "no such message");
    }

    private static StubServer.Response send(StubServer server, StubServer.Request request) throws IOException {
        ObjectNode message = (ObjectNode) MAPPER.readTree(request.body);
        if (!message.hasNonNull("message") || !message.has("category")) {
            return error(400, "message and category are required");
        }
        long maxId = 0;
        List<JsonNode> messages = all(server, request.param("appId"));
        for (JsonNode each : messages) {
            maxId = Math.max(maxId, each.path("id").asLong());
        }
        message.put("id", maxId + 1);
        if (!message.has("date")) {
            message.put("date", java.time.Instant.now().toString());
        }
        SENT.computeIfAbsent(request.param("appId"), k -> new ArrayList<>()).add(message);
        return envelope(message);
    }

    private static StubServer.Response keep(Map<String, JsonNode> store, StubServer.Request request, String key) throws IOException {
        JsonNode body = MAPPER.readTree(request.body);
        if (body == null || !body.hasNonNull(key)) {
            return error(400, key + " is required");
        }
        store.put(body.get(key).asText(), body);
        return envelope(MAPPER.createObjectNode());
    }

    private static List<JsonNode> all(StubServer server, String appId) throws IOException {
        List<JsonNode> messages = new ArrayList<>();
        File file = new File(server.getDataDir(), "notifications/messages_" + appId + ".json");
        if (file.isFile()) {
            MAPPER.readTree(file).forEach(messages::add);
        }
        messages.addAll(SENT.getOrDefault(appId, new ArrayList<>()));
        return messages;
    }

    private static StubServer.Response list(StubServer server, String name, String appId) throws IOException {
        File file = new File(server.getDataDir(), "notifications/" + name + "_" + appId + ".json");
        return file.isFile() ? envelope(MAPPER.readTree(file)) : error(404, "unknown app");
    }

    private static StubServer.Response envelope(JsonNode data) throws IOException {
        ObjectNode result = MAPPER.createObjectNode();
        result.set("data", data);
        return StubServer.Response.json(MAPPER.writeValueAsString(result));
    }

    private static StubServer.Response error(int status, String message) {
        return new StubServer.Response(status, StubServer.JSON, ("{\"error\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }
}

// Login module routes of the stand-in server: the login configuration of a source, in-app login checked against
// login/users.json, and the sessions (token renewal, logout), kept in memory while the server runs.
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LoginRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** session token -> user id */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private LoginRoutes() {
    }

    static StubServer.Response configuration(StubServer server, StubServer.Request request) throws Exception {
        return server.file("login/configuration_" + Long.parseLong(request.param("sourceId")) + ".json");
    }

    /** {username, password}: the session and profile, the page to go through first, 400 or 401. */
    static StubServer.Response inAppLogin(StubServer server, StubServer.Request request) throws Exception {
        JsonNode body = MAPPER.readTree(request.body);
        String username = body.path("username").asText("").trim();
        String password = body.path("password").asText("");
        if (username.isEmpty() || password.isEmpty()) {
            return error(400, "username and password are required");
        }
        for (JsonNode user : MAPPER.readTree(new File(server.getDataDir(), "login/users.json"))) {
            if (user.path("username").asText().equalsIgnoreCase(username)
                    && user.path("passwordSha256").asText().equals(sha256(password))) {
                ObjectNode data = MAPPER.createObjectNode();
                if (user.hasNonNull("redirectUrl")) {
                    data.put("redirectUrl", user.path("redirectUrl").asText());
                } else {
                    data.put("token", newSession(user.path("profile").path("id").asText()));
                    data.set("profile", user.path("profile"));
                }
                return data(data);
            }
        }
        return error(401, "wrong username or password");
    }

    /** {token}: a new token for the same session (the old one ends), or 401. */
    static StubServer.Response token(StubServer.Request request) throws Exception {
        String userId = SESSIONS.remove(MAPPER.readTree(request.body).path("token").asText(""));
        if (userId == null) {
            return error(401, "no such session");
        }
        return data(MAPPER.createObjectNode().put("token", newSession(userId)));
    }

    /** {token}: ends the session, or 401. */
    static StubServer.Response logout(StubServer.Request request) throws Exception {
        if (SESSIONS.remove(MAPPER.readTree(request.body).path("token").asText("")) == null) {
            return error(401, "no such session");
        }
        return StubServer.Response.json("{}");
    }

    private static String newSession(String userId) {
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, userId);
        return token;
    }

    private static StubServer.Response data(JsonNode data) throws Exception {
        return StubServer.Response.json(MAPPER.writeValueAsString(MAPPER.createObjectNode().set("data", data)));
    }

    private static StubServer.Response error(int status, String message) throws Exception {
        byte[] body = MAPPER.writeValueAsString(MAPPER.createObjectNode().put("error", message)).getBytes(StandardCharsets.UTF_8);
        return new StubServer.Response(status, StubServer.JSON, body);
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }
}

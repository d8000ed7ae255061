// Routes of the stand-in for the app's server: one line per route of the platform API, answered from the data
// files in stubs/server/data.
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class Routes {

    static final Set<String> NEWSLETTER_SUBSCRIBERS = ConcurrentHashMap.newKeySet();

    private Routes() {
    }

    static void addAll(StubServer server) {
        // The app's config (ConfigLoaderManager): data_{appId}.xml; the parent app id is not needed to find it.
        server.get("/dataxml/{appId}/ANDROID/", request -> server.file("dataxml/data_" + request.param("appId") + ".xml"));
        // the bar and menu icons the configs name (icons/{name}, whatever the density asked)
        server.get("/icons/{name}", request -> server.file("icons/" + request.param("name")));

        // newsletter: the sign-up page (the source's "url"), and the sign-up it posts (email=...), kept while
        // the server runs
        server.get("/newsletter/{appId}/", request -> new StubServer.Response(200, "text/html; charset=utf-8",
                Files.readAllBytes(new File(server.getDataDir(), "newsletter/index.html").toPath())));
        server.post("/newsletter/{appId}/", request -> {
            String email = URLDecoder.decode(request.body.replaceFirst("^email=", ""), "UTF-8");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new StubServer.Response(400, StubServer.JSON, "{\"error\":\"invalid email\"}".getBytes("UTF-8"));
            }
            NEWSLETTER_SUBSCRIBERS.add(request.param("appId") + "/" + email);
            return StubServer.Response.json("{}");
        });

        // Video module (VideoManager): the YouTube Data API v3 under /youtube/v3 and the Dailymotion API under
        // /dailymotion, answered from video/youtube/*.json and video/dailymotion/*.json (see VideoRoutes).
        server.get("/youtube/v3/playlists", request -> VideoRoutes.youtubePlaylists(server, request));
        server.get("/youtube/v3/playlistItems", request -> VideoRoutes.youtubePlaylistItems(server, request));
        server.get("/youtube/v3/videos", request -> VideoRoutes.youtubeVideos(server, request));
        server.get("/dailymotion/user/{userId}/playlists", request -> VideoRoutes.dailymotionPlaylists(server, request));
        server.get("/dailymotion/playlist/{playlistId}/videos", request -> VideoRoutes.dailymotionVideos(server, request));

        // Notifications module (NotificationManager, PushManager, GeofenceManager): push categories, messages,
        // registrations and geo-push zones under /push/{appId} (see NotificationRoutes).
        NotificationRoutes.addAll(server);
        // Employment module (EmploymentService, see EmploymentRoutes).
        server.get("/moduleemployment/{sourceId}", request -> EmploymentRoutes.configuration(server, request));
        server.get("/moduleemployment/{sourceId}/search", request -> EmploymentRoutes.search(server, request));
        server.get("/moduleemployment/{sourceId}/jobtext", request -> EmploymentRoutes.jobTitles(server, request));
        // inform: the module configuration, the user's reports (by source and e-mail, newest first), sending a report
        addInform(server);
        // Login module (LoginManager): configuration of a login source, in-app login, token renewal and logout
        // (see LoginRoutes, data in login/).
        server.get("/modulelogin/{sourceId}", request -> LoginRoutes.configuration(server, request));
        server.post("/modulelogin/{sourceId}/token", LoginRoutes::token);
        server.post("/modulelogin/{sourceId}/logout", LoginRoutes::logout);
        server.post("/modulelogin/{sourceId}/inapp", request -> LoginRoutes.inAppLogin(server, request));
        // appswitch: the apps a switcher source lists (AppSwitchService), from appswitch/apps.json, by name; each
        // app's config is data_{id}.xml of the dataxml route
        server.get("/moduleappswitch/{sourceId}", request -> {
            long sourceId = Long.parseLong(request.param("sourceId"));
            List<JsonNode> apps = new ArrayList<>();
            for (JsonNode app : MAPPER.readTree(new File(server.getDataDir(), "appswitch/apps.json"))) {
                for (JsonNode source : app.path("sources")) {
                    if (source.asLong() == sourceId) {
                        apps.add(((ObjectNode) app).deepCopy().without("sources"));
                    }
                }
            }
            apps.sort(Comparator.comparing(app -> app.path("name").asText()));
            return apps.isEmpty() ? StubServer.Response.notFound() : envelope(MAPPER.createArrayNode().addAll(apps));
        });
        // Article module (ArticleManager): one full article by id or by import id, and the files articles link to
        // (see ArticleRoutes, data in article/).
        server.get("/data/article/{id}", request -> ArticleRoutes.byId(server, request));
        server.get("/data/article", request -> ArticleRoutes.byImportId(server, request));
        server.get("/files/article/{name}", request -> server.file("article/files/" + request.param("name")));
        // Dynamic module (DynamicService) and dynamic tiles (ItemService): see DynamicRoutes, data in dynamic/.
        DynamicRoutes.addAll(server);
        // Weather module (WeatherService): the forecast of the source's city (see WeatherRoutes, data in weather/).
        server.get("/moduleweather/{sourceId}", request -> WeatherRoutes.weather(server, request));
    }

    // ----- inform ---------------------------------------------------------------------------------------------

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static void addInform(StubServer server) {
        // Reports sent while the server runs, after those of inform/sheets.json.
        List<ObjectNode> sent = new ArrayList<>();
        server.get("/moduleinform/{sourceId}", request -> {
            File file = new File(server.getDataDir(), "inform/config_" + request.param("sourceId") + ".json");
            return file.isFile() ? envelope(MAPPER.readTree(file)) : StubServer.Response.notFound();
        });
        StubServer.Handler sheets = request -> {
            JsonNode query = MAPPER.readTree(request.body);
            long sourceId = query.path("sourceId").asLong();
            String email = query.path("email").asText("");
            List<ObjectNode> all = new ArrayList<>();
            for (JsonNode sheet : MAPPER.readTree(new File(server.getDataDir(), "inform/sheets.json"))) {
                all.add((ObjectNode) sheet);
            }
            synchronized (sent) {
                all.addAll(sent);
            }
            ArrayNode result = MAPPER.createArrayNode();
            all.stream()
                    .filter(sheet -> sheet.path("sourceId").asLong() == sourceId && !email.isEmpty()
                            && email.equalsIgnoreCase(sheet.path("email").asText()))
                    .sorted(Comparator.comparing((ObjectNode sheet) -> sheet.path("creationDate").asText()).reversed())
                    .forEach(sheet -> result.add(sheet.deepCopy().without(List.of("sourceId", "email"))));
            return envelope(result);
        };
        server.post("/signalements", sheets);
        server.post("/signalements/secure", sheets);
        server.post("/moduleinform/{sourceId}/inform", request -> {
            long sourceId = Long.parseLong(request.param("sourceId"));
            JsonNode issue = null;
            int images = 0;
            for (String[] part : multipart(request.body)) {
                if (part[0].contains("name=\"issue\"")) {
                    issue = MAPPER.readTree(part[1]);
                } else if (part[0].contains("name=\"images\"")) {
                    images++;
                }
            }
            File config = new File(server.getDataDir(), "inform/config_" + sourceId + ".json");
            if (!config.isFile()) {
                return StubServer.Response.notFound();
            }
            if (issue == null || !issue.path("email").asText("").contains("@")
                    || !hasCategory(MAPPER.readTree(config).path("categories"), issue.path("category").asLong())) {
                return new StubServer.Response(400, StubServer.JSON, "{\"error\":\"invalid issue\"}".getBytes());
            }
            ObjectNode sheet = ((ObjectNode) issue).deepCopy();
            sheet.put("sourceId", sourceId);
            sheet.put("status", "NEW");
            sheet.put("creationDate", Instant.now().toString());
            ArrayNode urls = sheet.putArray("images");
            synchronized (sent) {
                for (int i = 0; i < images; i++) {
                    urls.add("/images/inform/sent" + sent.size() + "_" + i + ".jpg");
                }
                sent.add(sheet);
            }
            return StubServer.Response.json("{\"id\":\"sent" + (sent.size() - 1) + "\"}");
        });
    }

    private static StubServer.Response envelope(JsonNode data) throws Exception {
        ObjectNode result = MAPPER.createObjectNode();
        result.set("data", data);
        return StubServer.Response.json(MAPPER.writeValueAsString(result));
    }

    private static boolean hasCategory(JsonNode categories, long id) {
        for (JsonNode category : categories) {
            if (category.path("id").asLong() == id || hasCategory(category.path("categories"), id)) {
                return true;
            }
        }
        return false;
    }

    /** The parts of a multipart/form-data body, each as {headers, content}; the boundary is its first line. */
    private static List<String[]> multipart(String body) {
        List<String[]> parts = new ArrayList<>();
        int end = body.indexOf("\r\n");
        if (!body.startsWith("--") || end < 0) {
            return parts;
        }
        String boundary = body.substring(0, end);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String content = part.substring(split + 4);
                parts.add(new String[]{part.substring(0, split), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content});
            }
        }
        return parts;
    }
}

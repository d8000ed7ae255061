// Stand-in for the two outside video APIs the video module calls (VideoManager): YouTube Data API v3 (playlists,
// playlistItems, videos) and Dailymotion (a user's playlists, a playlist's videos). Objects are kept in data files
// in the APIs' own shapes; the answers select, filter and page them by the request as those APIs do.
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class VideoRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private VideoRoutes() {
    }

    /** GET playlists?part=&channelId=|id=&maxResults=&pageToken= */
    static StubServer.Response youtubePlaylists(StubServer server, StubServer.Request request) throws IOException {
        String channelId = request.query("channelId");
        List<String> ids = split(request.query("id"));
        return youtubeList(server, request, "youtube#playlistListResponse", "playlists.json",
                item -> channelId != null ? channelId.equals(item.path("snippet").path("channelId").asText())
                        : ids.contains(item.path("id").asText()), null, 5);
    }

    /** GET playlistItems?part=&playlistId=&maxResults=&pageToken=, in the playlist's order. */
    static StubServer.Response youtubePlaylistItems(StubServer server, StubServer.Request request) throws IOException {
        String playlistId = request.query("playlistId");
        if (playlistId == null) {
            return youtubeError(400, "No filter selected. Expected one of: playlistId, id");
        }
        return youtubeList(server, request, "youtube#playlistItemListResponse", "playlistItems.json",
                item -> playlistId.equals(item.path("snippet").path("playlistId").asText()),
                Comparator.comparingInt(item -> item.path("snippet").path("position").asInt()), 5);
    }

    /** GET videos?part=&id=a,b,c: the known videos among the ids (up to 50 in one page), in the ids' order. */
    static StubServer.Response youtubeVideos(StubServer server, StubServer.Request request) throws IOException {
        List<String> ids = split(request.query("id"));
        return youtubeList(server, request, "youtube#videoListResponse", "videos.json",
                item -> ids.contains(item.path("id").asText()),
                Comparator.comparingInt(item -> ids.indexOf(item.path("id").asText())), 50);
    }

    /** GET user/{userId}/playlists?fields=&limit=&page= */
    static StubServer.Response dailymotionPlaylists(StubServer server, StubServer.Request request) throws IOException {
        String userId = request.param("userId");
        JsonNode users = read(server, "dailymotion/users.json");
        if (!users.has(userId)) {
            return dailymotionError(404, "This user does not exist or has been deleted.");
        }
        JsonNode videos = read(server, "dailymotion/videos.json");
        List<ObjectNode> playlists = new ArrayList<>();
        for (JsonNode playlist : read(server, "dailymotion/playlists.json")) {
            if (userId.equals(playlist.path("owner").asText())) {
                ObjectNode copy = playlist.deepCopy();
                copy.put("owner.screenname", users.path(userId).path("screenname").asText());
                copy.put("videos_total", count(videos, playlist.path("id").asText()));
                playlists.add(copy);
            }
        }
        return dailymotionList(request, playlists, "id,name,owner");
    }

    /** GET playlist/{playlistId}/videos?fields=&limit=&page=, in the playlist's order. */
    static StubServer.Response dailymotionVideos(StubServer server, StubServer.Request request) throws IOException {
        String playlistId = request.param("playlistId");
        boolean known = false;
        for (JsonNode playlist : read(server, "dailymotion/playlists.json")) {
            known |= playlistId.equals(playlist.path("id").asText());
        }
        if (!known) {
            return dailymotionError(404, "This playlist does not exist or has been deleted.");
        }
        List<ObjectNode> videos = new ArrayList<>();
        for (JsonNode video : read(server, "dailymotion/videos.json")) {
            if (contains(video.path("playlists"), playlistId)) {
                videos.add((ObjectNode) video);
            }
        }
        return dailymotionList(request, videos, "id,title,channel,owner");
    }

    // YouTube: part (required) selects the object's parts, maxResults (0-50) and pageToken page.
    private static StubServer.Response youtubeList(StubServer server, StubServer.Request request, String kind, String file,
                                                   Predicate<JsonNode> filter, Comparator<JsonNode> order, int defaultMaxResults) throws IOException {
        List<String> parts = split(request.query("part"));
        if (parts.isEmpty()) {
            return youtubeError(400, "'part' is required");
        }
        // A maxResults or pageToken value that is not a number makes Integer.parseInt throw, so
        // this stub answers 500, whereas YouTube rejects such a parameter with a 400 error.
        int maxResults = request.query("maxResults") == null ? defaultMaxResults : Integer.parseInt(request.query("maxResults"));
        if (maxResults < 0 || maxResults > 50) {
            return youtubeError(400, "Invalid value for parameter maxResults");
        }
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode item : read(server, "youtube/" + file)) {
            if (filter.test(item)) {
                items.add(item);
            }
        }
        if (order != null) {
            items.sort(order);
        }
        String token = request.query("pageToken");
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        int end = Math.min(items.size(), start + maxResults);
        ObjectNode answer = MAPPER.createObjectNode().put("kind", kind);
        if (end < items.size()) {
            // YouTube page tokens are opaque strings. Here a token is "P" followed by the start
            // index of the page, and it is read back by that format two lines above.
            answer.put("nextPageToken", "P" + end);
        }
        if (start > 0) {
            answer.put("prevPageToken", "P" + Math.max(0, start - maxResults));
        }
        answer.putObject("pageInfo").put("totalResults", items.size()).put("resultsPerPage", maxResults);
        ArrayNode page = answer.putArray("items");
        for (JsonNode item : items.subList(Math.min(start, end), end)) {
            // Each item keeps only kind, id and the requested parts. YouTube also returns an etag
            // on every item and on the response, and this stub leaves both out.
            ObjectNode copy = MAPPER.createObjectNode().put("kind", item.path("kind").asText()).put("id", item.path("id").asText());
            for (String part : parts) {
                if (item.has(part)) {
                    copy.set(part, item.get(part));
                }
            }
            page.add(copy);
        }
        return json(answer);
    }

    // Dailymotion: fields selects the fields (default ones otherwise), limit (1-100, default 10) and page (from 1).
    private static StubServer.Response dailymotionList(StubServer.Request request, List<ObjectNode> objects, String defaultFields) {
        List<String> fields = split(request.query("fields") == null ? defaultFields : request.query("fields"));
        int limit = request.query("limit") == null ? 10 : Integer.parseInt(request.query("limit"));
        int page = request.query("page") == null ? 1 : Integer.parseInt(request.query("page"));
        if (limit < 1 || limit > 100 || page < 1) {
            return dailymotionError(400, "Invalid value for `limit' or `page' parameter.");
        }
        int start = Math.min(objects.size(), (page - 1) * limit);
        int end = Math.min(objects.size(), start + limit);
        ObjectNode answer = MAPPER.createObjectNode().put("page", page).put("limit", limit).put("explicit", false)
                .put("total", objects.size()).put("has_more", end < objects.size());
        ArrayNode list = answer.putArray("list");
        for (ObjectNode object : objects.subList(start, end)) {
            ObjectNode copy = list.addObject();
            for (String field : fields) {
                copy.set(field, object.has(field) ? object.get(field) : MAPPER.nullNode());
            }
        }
        return json(answer);
    }

    private static StubServer.Response youtubeError(int code, String message) {
        ObjectNode error = MAPPER.createObjectNode();
        // The error object carries only code and message. The Google API error format that YouTube
        // uses also includes an errors array giving the domain and reason.
        error.putObject("error").put("code", code).put("message", message);
        return new StubServer.Response(code, StubServer.JSON, error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response dailymotionError(int code, String message) {
        ObjectNode error = MAPPER.createObjectNode();
        error.putObject("error").put("code", code).put("message", message).put("type", code == 404 ? "not_found" : "invalid_parameter");
        return new StubServer.Response(code, StubServer.JSON, error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int count(JsonNode videos, String playlistId) {
        int count = 0;
        for (JsonNode video : videos) {
            count += contains(video.path("playlists"), playlistId) ? 1 : 0;
        }
        return count;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode node : array) {
            if (value.equals(node.asText())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> split(String list) {
        List<String> values = new ArrayList<>();
        if (list != null) {
            for (String value : Arrays.asList(list.split(","))) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private static JsonNode read(StubServer server, String file) throws IOException {
        return MAPPER.readTree(new File(server.getDataDir(), "video/" + file));
    }

    private static StubServer.Response json(JsonNode node) {
        return StubServer.Response.json(node.toString());
    }
}

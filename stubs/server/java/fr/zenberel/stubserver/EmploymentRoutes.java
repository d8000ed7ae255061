// Employment module routes of the stand-in server (EmploymentService): the module's configuration, the job search
// and the job-title suggestions, answered from stubs/server/data/employment/*_{sourceId}.json.
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class EmploymentRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final int MAX_JOB_TITLES = 10;

    private EmploymentRoutes() {
    }

    /** GET moduleemployment/{sourceId}: the configuration (search title, offers, contract types). */
    static StubServer.Response configuration(StubServer server, StubServer.Request request) throws IOException {
        JsonNode configuration = read(server, "configuration", request.param("sourceId"));
        return configuration == null ? StubServer.Response.notFound() : envelope(configuration);
    }

    /**
     * GET moduleemployment/{sourceId}/search?what=&contractTypes=id1,id2&limit=&page=: the ads whose title or company
     * holds every word of "what", of one of the contract types (ids of the configuration; none given: all), newest
     * first, page by page (page from 1), with the count of all matching ads.
     */
    static StubServer.Response search(StubServer server, StubServer.Request request) throws IOException {
        String sourceId = request.param("sourceId");
        JsonNode ads = read(server, "ads", sourceId);
        JsonNode configuration = read(server, "configuration", sourceId);
        if (ads == null || configuration == null) {
            return StubServer.Response.notFound();
        }
        Set<String> labels = new HashSet<>();
        String ids = request.query("contractTypes");
        if (ids != null && !ids.trim().isEmpty()) {
            List<String> wanted = Arrays.asList(ids.split(","));
            for (JsonNode contractType : configuration.path("contractTypes")) {
                if (wanted.contains(contractType.path("id").asText())) {
                    labels.add(contractType.path("title").asText());
                }
            }
        }
        String[] words = fold(request.query("what")).trim().split("\\s+");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode ad : ads.path("ads")) {
            if (matches(ad, words) && (ids == null || ids.trim().isEmpty() || hasContractType(ad, labels))) {
                found.add(ad);
            }
        }
        found.sort((a, b) -> b.path("publicationDate").asText().compareTo(a.path("publicationDate").asText()));
        int limit = intQuery(request, "limit", 10);
        int page = intQuery(request, "page", 1);
        ObjectNode result = MAPPER.createObjectNode();
        ArrayNode pageAds = result.putArray("ads");
        for (int i = (page - 1) * limit; i >= 0 && i < found.size() && i < page * limit; i++) {
            pageAds.add(found.get(i));
        }
        result.put("totalResults", found.size());
        return envelope(result);
    }

    /** GET moduleemployment/{sourceId}/jobtext?query=: the job titles holding the text, those starting with it first. */
    static StubServer.Response jobTitles(StubServer server, StubServer.Request request) throws IOException {
        JsonNode jobTitles = read(server, "jobtitles", request.param("sourceId"));
        if (jobTitles == null) {
            return StubServer.Response.notFound();
        }
        String query = fold(request.query("query")).trim();
        List<JsonNode> starting = new ArrayList<>();
        List<JsonNode> containing = new ArrayList<>();
        for (JsonNode jobTitle : jobTitles.path("jobtitles")) {
            String label = fold(jobTitle.path("label").asText());
            if (!query.isEmpty() && label.startsWith(query)) {
                starting.add(jobTitle);
            } else if (!query.isEmpty() && label.contains(query)) {
                containing.add(jobTitle);
            }
        }
        starting.addAll(containing);
        ObjectNode result = MAPPER.createObjectNode();
        result.putArray("jobtitles").addAll(starting.subList(0, Math.min(MAX_JOB_TITLES, starting.size())));
        return envelope(result);
    }

    private static boolean matches(JsonNode ad, String[] words) {
        String text = fold(ad.path("title").asText() + " " + ad.path("company").asText());
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasContractType(JsonNode ad, Set<String> labels) {
        for (JsonNode label : ad.path("contractTypes")) {
            if (labels.contains(label.asText())) {
                return true;
            }
        }
        return false;
    }

    private static int intQuery(StubServer.Request request, String name, int byDefault) {
        String value = request.query(name);
        return value == null || value.isEmpty() ? byDefault : Integer.parseInt(value);
    }

    /** Lower case, without accents: "Électricien" and "electricien" match. */
    private static String fold(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH);
    }

    private static JsonNode read(StubServer server, String name, String sourceId) throws IOException {
        File file = new File(server.getDataDir(), "employment/" + name + "_" + sourceId + ".json");
        return file.isFile() ? MAPPER.readTree(file) : null;
    }

    /** The platform's envelope (ResultDTO): the payload under "data". */
    private static StubServer.Response envelope(JsonNode data) throws IOException {
        ObjectNode envelope = MAPPER.createObjectNode();
        envelope.set("data", data);
        return StubServer.Response.json(MAPPER.writeValueAsString(envelope));
    }
}

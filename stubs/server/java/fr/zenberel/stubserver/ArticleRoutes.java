// Stand-in server routes of the article module: articles from article/article_{id}.json, where "{server}" stands
// for this server's URL (the links of the files it serves).
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class ArticleRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ArticleRoutes() {
    }

    static StubServer.Response byId(StubServer server, StubServer.Request request) throws Exception {
        return answer(server, new File(server.getDataDir(), "article/article_" + request.param("id") + ".json"));
    }

    /** The article whose importId is the query's importId. */
    static StubServer.Response byImportId(StubServer server, StubServer.Request request) throws Exception {
        File[] files = new File(server.getDataDir(), "article").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files) {
            if (MAPPER.readTree(file).path("importId").asText().equals(request.query("importId"))) {
                return answer(server, file);
            }
        }
        return StubServer.Response.notFound();
    }

    private static StubServer.Response answer(StubServer server, File file) throws Exception {
        if (!file.isFile()) {
            return StubServer.Response.notFound();
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", server.getUrl());
        ObjectNode result = MAPPER.createObjectNode();
        result.set("data", MAPPER.readTree(json));
        return StubServer.Response.json(MAPPER.writeValueAsString(result));
    }
}

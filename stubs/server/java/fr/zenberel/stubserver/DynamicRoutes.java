// Dynamic module routes of the stand-in server: the configuration and items of a dynamic source (DynamicService,
// data/dynamic/config_{sourceId}.json and items_{sourceId}.json), and the generic categories and items of a
// dynamic-tile source (ItemService, data/dynamic/generic_{sourceId}.json).
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class DynamicRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private DynamicRoutes() {
    }

    static void addAll(StubServer server) {
        server.get("/moduledynamic/{sourceId}", request -> {
            JsonNode configuration = read(server, "config_" + request.param("sourceId"));
            return configuration == null ? StubServer.Response.notFound() : envelope(configuration);
        });
        // the items the configuration's categories list, in the order of the data file
        server.get("/moduledynamic/{sourceId}/items", request -> {
            JsonNode configuration = read(server, "config_" + request.param("sourceId"));
            JsonNode items = read(server, "items_" + request.param("sourceId"));
            if (configuration == null || items == null) {
                return StubServer.Response.notFound();
            }
            Set<Long> ids = new HashSet<>();
            collectIds(configuration, ids);
            ArrayNode result = MAPPER.createArrayNode();
            for (JsonNode item : items) {
                if (ids.contains(item.path("id").asLong())) {
                    result.add(item);
                }
            }
            return envelope(result);
        });
        // the category tree, without the items
        server.get("/generic/{sourceId}/category", request -> {
            JsonNode categories = read(server, "generic_" + request.param("sourceId"));
            return categories == null ? StubServer.Response.notFound() : envelope(withoutItems(categories.deepCopy()));
        });
        server.get("/generic/{sourceId}/category/{categoryId}/data", request -> {
            JsonNode category = findCategory(read(server, "generic_" + request.param("sourceId")), request.param("categoryId"));
            return category == null ? StubServer.Response.notFound() : envelope(category.path("items"));
        });
        // one item, its image sized for the tile (width x height pixels)
        server.get("/generic/{sourceId}/category/{categoryId}/data/{id}", request -> {
            JsonNode category = findCategory(read(server, "generic_" + request.param("sourceId")), request.param("categoryId"));
            if (category != null) {
                for (JsonNode item : category.path("items")) {
                    if (item.path("id").asText().equals(request.param("id"))) {
                        ObjectNode copy = item.deepCopy();
                        if (copy.hasNonNull("imageURL") && request.query("width") != null) {
                            copy.put("imageURL", copy.get("imageURL").asText() + "?width=" + request.query("width") + "&height=" + request.query("height"));
                        }
                        return envelope(copy);
                    }
                }
            }
            return StubServer.Response.notFound();
        });
    }

    private static JsonNode read(StubServer server, String name) throws IOException {
        File file = new File(server.getDataDir(), "dynamic/" + name + ".json");
        return file.isFile() ? MAPPER.readTree(file) : null;
    }

    private static void collectIds(JsonNode category, Set<Long> ids) {
        for (JsonNode id : category.path("items")) {
            ids.add(id.asLong());
        }
        for (JsonNode child : category.path("categories")) {
            collectIds(child, ids);
        }
    }

    private static JsonNode findCategory(JsonNode categories, String id) {
        if (categories != null) {
            for (JsonNode category : categories) {
                if (category.path("id").asText().equals(id)) {
                    return category;
                }
                JsonNode found = findCategory(category.path("children"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonNode withoutItems(JsonNode categories) {
        for (JsonNode category : categories) {
            ((ObjectNode) category).remove("items");
            withoutItems(category.path("children"));
        }
        return categories;
    }

    private static StubServer.Response envelope(JsonNode data) throws IOException {
        ObjectNode result = MAPPER.createObjectNode();
        result.set("data", data);
        return StubServer.Response.json(MAPPER.writeValueAsString(result));
    }
}

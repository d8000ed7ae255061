// Weather module route of the stand-in server (WeatherService): the forecast of a source's city, from
// stubs/server/data/weather/weather.json (sources -> city; a city's days from today on, dated from today).
package fr.zenberel.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

final class WeatherRoutes {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private WeatherRoutes() {
    }

    /** GET moduleweather/{sourceId}: {name, forecasts:[Day]}, today (in the city's time zone) first; 404 for another source. */
    static StubServer.Response weather(StubServer server, StubServer.Request request) throws IOException {
        JsonNode all = MAPPER.readTree(new File(server.getDataDir(), "weather/weather.json"));
        JsonNode city = all.path("cities").path(all.path("sources").path(request.param("sourceId")).asText());
        if (city.isMissingNode()) {
            return StubServer.Response.notFound();
        }
        ZoneId zone = ZoneId.of(city.path("timeZone").asText());
        LocalDate day = LocalDate.now(zone);
        ArrayNode forecasts = MAPPER.createArrayNode();
        for (JsonNode source : city.path("days")) {
            ObjectNode forecast = ((ObjectNode) source).deepCopy();
            forecast.put("dateTime", day + "T00:00:00Z");
            forecast.put("sunrise", day.atTime(LocalTime.parse(source.path("sunrise").asText())).atZone(zone).toOffsetDateTime().toString());
            forecast.put("sunset", day.atTime(LocalTime.parse(source.path("sunset").asText())).atZone(zone).toOffsetDateTime().toString());
            forecasts.add(forecast);
            day = day.plusDays(1);
        }
        ObjectNode weather = MAPPER.createObjectNode().put("name", city.path("name").asText());
        weather.set("forecasts", forecasts);
        ObjectNode envelope = MAPPER.createObjectNode();
        envelope.set("data", weather);
        return StubServer.Response.json(MAPPER.writeValueAsString(envelope));
    }
}

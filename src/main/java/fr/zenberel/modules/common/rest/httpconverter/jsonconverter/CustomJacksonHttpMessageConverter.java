package fr.zenberel.modules.common.rest.httpconverter.jsonconverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The one place where the app's Jackson mappers (REST converters, JavaScript bridges) are set up.
 */
public class CustomJacksonHttpMessageConverter {

    /**
     * Joda dates, unknown JSON fields and unknown enum values ignored, empty beans allowed, and
     * org.json objects written as their own JSON text.
     */
    public static void configureObjectMapper(ObjectMapper mapper) {
        mapper.registerModule(new JodaModule());
        SimpleModule jsonOrg = new SimpleModule();
        jsonOrg.addSerializer(JSONObject.class, new JsonSerializer<JSONObject>() {
            @Override
            public void serialize(JSONObject value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                gen.writeRawValue(value.toString());
            }
        });
        mapper.registerModule(jsonOrg);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    }
}

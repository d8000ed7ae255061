package fr.zenberel.modules.common.rest.httpconverter.jsonconverter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

/**
 * The one place where the app's Jackson mappers (REST converters, JavaScript bridges) are set up.
 */
public class CustomJacksonHttpMessageConverter {

    /**
     * Joda dates, unknown JSON fields and unknown enum values ignored, a missing or unknown type id
     * read as the declared class, and empty beans allowed.
     */
    public static void configureObjectMapper(ObjectMapper mapper) {
        // Needed so Joda DateTime fields can be read and written.
        mapper.registerModule(new JodaModule());
        // A missing or unknown type id on a polymorphic type falls back to the declared base
        // class.
        mapper.configure(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Dates are written as ISO-8601 text rather than epoch milliseconds.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    }
}

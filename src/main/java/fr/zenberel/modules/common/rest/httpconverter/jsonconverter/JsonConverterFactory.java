/*
 * Builds a new Jackson ObjectMapper on each create() call, applies the shared settings, and wraps
 * it in Retrofit's Jackson converter factory.
 */
package fr.zenberel.modules.common.rest.httpconverter.jsonconverter;

import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Converter;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * JSON bodies through Jackson, with the app's mapper settings.
 */
public class JsonConverterFactory {

    public static Converter.Factory create() {
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        return JacksonConverterFactory.create(mapper);
    }
}

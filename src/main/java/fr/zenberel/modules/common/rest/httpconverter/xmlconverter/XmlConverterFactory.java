/*
 * Converts Retrofit bodies to and from XML with one XmlMapper, which create() configures with the
 * same settings as the JSON mapper. For each declared type, a reader or writer is built once, when
 * Retrofit asks for a converter. The returned converter then reuses that reader or writer for
 * every call.
 */
package fr.zenberel.modules.common.rest.httpconverter.xmlconverter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * XML bodies through Jackson's XML mapper, with the app's mapper settings.
 */
public class XmlConverterFactory extends Converter.Factory {

    /**
     * Content type of every request body this factory writes.
     */
    private static final MediaType MEDIA_TYPE = MediaType.get("application/xml; charset=UTF-8");

    private final XmlMapper mapper;

    /**
     * Private, so instances come only from create(), which configures the mapper first.
     */
    private XmlConverterFactory(XmlMapper mapper) {
        this.mapper = mapper;
    }

    public static Converter.Factory create() {
        XmlMapper mapper = new XmlMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        return new XmlConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The Java reflection type is turned into a Jackson type so generic types such as lists
        // keep their element type.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        final ObjectReader reader = mapper.readerFor(javaType);
        return body -> {
            try {
                return reader.readValue(body.charStream());
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        final ObjectWriter writer = mapper.writerFor(javaType);
        // The value is fully serialized into a byte array, then wrapped as a request body with the
        // XML media type.
        return value -> RequestBody.create(writer.writeValueAsBytes(value), MEDIA_TYPE);
    }
}

/*
 * Routes Retrofit body conversion to one of two delegate factories: the XML one when the Xml
 * marker is present, the JSON one otherwise. Response bodies check the method annotations; request
 * bodies check the parameter annotations, then the method annotations. All arguments are passed
 * through unchanged, so a delegate returning null lets Retrofit try the next registered factory.
 */
package fr.zenberel.modules.common.rest.httpconverter;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Uses the XML converter for a service method (or body parameter) annotated with {@link Xml}, the
 * JSON one otherwise.
 */
public class QualifiedTypeConverterFactory extends Converter.Factory {

    /**
     * Runtime retention is required because Retrofit reads these annotations by reflection;
     * without it isXml would never find the marker.
     */
    @Retention(RUNTIME)
    public @interface Xml {
    }

    private final Converter.Factory jsonFactory;
    private final Converter.Factory xmlFactory;

    public QualifiedTypeConverterFactory(Converter.Factory jsonFactory, Converter.Factory xmlFactory) {
        this.jsonFactory = jsonFactory;
        this.xmlFactory = xmlFactory;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (isXml(annotations) ? xmlFactory : jsonFactory).responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        Converter.Factory factory = isXml(parameterAnnotations) || isXml(methodAnnotations) ? xmlFactory : jsonFactory;
        return factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * An empty annotation array gives false, which selects JSON.
     */
    private static boolean isXml(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Xml) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Chooses the converters Retrofit uses for String and the eight primitive types and their
 * wrappers. For responses it returns the parser for the requested type. For requests, every one of
 * those types shares the single plain-text encoder. Both methods compare the requested Type by
 * identity and return null for anything else, so Retrofit moves on to the next registered factory.
 */
package app.convert;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;


import okhttp3.ResponseBody;
import okhttp3.RequestBody;

public final class ScalarConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                        Retrofit retrofit) {
        // Identity checks match only these exact Class objects; parameterized types, arrays or
        // other classes fall through to null.
        if (type == String.class) {
            return StringConverter.INSTANCE;
        }
        // Both the primitive and wrapper Class objects map to the same converter, e.g.
        // boolean.class and Boolean.class.
        if (type == Boolean.class || type == boolean.class) {
            return BooleanConverter.INSTANCE;
        }
        if (type == Byte.class || type == byte.class) {
            return ByteConverter.INSTANCE;
        }
        if (type == Character.class || type == char.class) {
            return CharacterConverter.INSTANCE;
        }
        if (type == Double.class || type == double.class) {
            return DoubleConverter.INSTANCE;
        }
        if (type == Float.class || type == float.class) {
            return FloatConverter.INSTANCE;
        }
        if (type == Integer.class || type == int.class) {
            return IntegerConverter.INSTANCE;
        }
        if (type == Long.class || type == long.class) {
            return LongConverter.INSTANCE;
        }
        if (type == Short.class || type == short.class) {
            return ShortConverter.INSTANCE;
        }
        // Null tells Retrofit that this factory does not handle the type, so later factories are
        // consulted.
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                   Annotation[] paramAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // This is the same set of types the response side accepts, so a scalar can be both sent
        // and received through this factory.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            // The raw Object instance is returned for every type here, because it only calls
            // String.valueOf and needs no per-type logic.
            return RequestBodyConverter.INSTANCE;
        }
        return null;
    }
}

package app.convert;

import f6.AUF_2;
import f6.nUH_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import m5.CoM9_2;
import m5.cOm6_2;

/**
 * Handles String and the eight primitive types and their wrappers, in both directions. Returning
 * null means this factory does not handle the type.
 */
public final class ScalarConverterFactory extends AUF_2.aux_2 {

    @Nullable
    @Override
    public AUF_2<CoM9_2, ?> Aux(Type type, Annotation[] annotations,
                                                        nUH_2 retrofit) {
        // Types are compared by identity, so a parameterized type such as List<String> never
        // matches.
        if (type == String.class) {
            return StringConverter.INSTANCE;
        }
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
        // Any other type, arrays of these included, gets null.
        return null;
    }

    @Override
    public @Nullable AUF_2<?, cOm6_2> aux(Type type,
                                                                   Annotation[] paramAnnotations, Annotation[] methodAnnotations, nUH_2 retrofit) {
        // This list must stay in step with the response side above. Every type in it shares one
        // converter that sends String.valueOf text.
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
            // The Object-typed INSTANCE serves every type here because it only calls
            // String.valueOf.
            return RequestBodyConverter.INSTANCE;
        }
        return null;
    }
}

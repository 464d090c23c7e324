package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code int} types. */
public final class IntegerConverter implements AUF_2<CoM9_2, Integer> {
    public static final IntegerConverter INSTANCE = new IntegerConverter();

    @Override
    public Integer aux(CoM9_2 value) throws IOException {
        // Whitespace is not trimmed. " 5" or "5.0" throws NumberFormatException.
        return Integer.valueOf(value.PRn());
    }
}

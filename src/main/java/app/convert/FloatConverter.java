package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code float} types. */
public final class FloatConverter implements AUF_2<CoM9_2, Float> {
    public static final FloatConverter INSTANCE = new FloatConverter();

    @Override
    public Float aux(CoM9_2 value) throws IOException {
        // Float.valueOf trims whitespace. Non-numeric text throws NumberFormatException.
        return Float.valueOf(value.PRn());
    }
}

package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code double} types. */
public final class DoubleConverter implements AUF_2<CoM9_2, Double> {
    public static final DoubleConverter INSTANCE = new DoubleConverter();

    @Override
    public Double aux(CoM9_2 value) throws IOException {
        // Double.valueOf trims whitespace. Non-numeric text throws NumberFormatException.
        return Double.valueOf(value.PRn());
    }
}

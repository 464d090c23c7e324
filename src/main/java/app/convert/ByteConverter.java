package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code byte} types. */
public final class ByteConverter implements AUF_2<CoM9_2, Byte> {
    public static final ByteConverter INSTANCE = new ByteConverter();

    @Override
    public Byte aux(CoM9_2 value) throws IOException {
        // Only -128 to 127 is accepted. "200" throws NumberFormatException.
        return Byte.valueOf(value.PRn());
    }
}

package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code short} types. */
public final class ShortConverter implements AUF_2<CoM9_2, Short> {
    public static final ShortConverter INSTANCE = new ShortConverter();

    @Override
    public Short aux(CoM9_2 value) throws IOException {
        // Only -32768 to 32767 is accepted. "40000" throws NumberFormatException.
        return Short.valueOf(value.PRn());
    }
}

package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code long} types. */
public final class LongConverter implements AUF_2<CoM9_2, Long> {
    public static final LongConverter INSTANCE = new LongConverter();

    @Override
    public Long aux(CoM9_2 value) throws IOException {
        // Plain decimal only. "0x10" or "5L" throws NumberFormatException.
        return Long.valueOf(value.PRn());
    }
}

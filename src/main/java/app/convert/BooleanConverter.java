package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code boolean} types. */
public final class BooleanConverter implements AUF_2<CoM9_2, Boolean> {
    public static final BooleanConverter INSTANCE = new BooleanConverter();

    @Override
    public Boolean aux(CoM9_2 value) throws IOException {
        // This never throws. Any text other than "true", in any case, gives false.
        return Boolean.valueOf(value.PRn());
    }
}

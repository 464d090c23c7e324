package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

public final class StringConverter implements AUF_2<CoM9_2, String> {
    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public String aux(CoM9_2 value) throws IOException {
        // Returns the PRn string exactly as it is, with no parsing.
        return value.PRn();
    }
}

package app.convert;

import java.io.IOException;

import f6.AUF_2;
import m5.CoM9_2;

/** A converter for {@code char} types. */
public final class CharacterConverter implements AUF_2<CoM9_2, Character> {
    public static final CharacterConverter INSTANCE = new CharacterConverter();

    @Override
    public Character aux(CoM9_2 value) throws IOException {
        String s = value.PRn();
        // Exactly one char is required. An empty string or "ab" is rejected with an IOException
        // that gives the length.
        if (s.length() != 1) {
            throw new IOException("Expected body of length 1 for Character conversion but was " + s.length());
        }
        return s.charAt(0);
    }
}

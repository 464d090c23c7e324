/*
 * Turns a response body that holds exactly one character into a Character, sharing one stateless
 * instance.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code char} types. */
public final class CharacterConverter implements Converter<ResponseBody, Character> {
    public static final CharacterConverter INSTANCE = new CharacterConverter();

    @Override
    public Character convert(ResponseBody value) throws IOException {
        String s = value.string();
        // An empty body or a longer one such as "ab" is rejected as an IOException that reports
        // the actual length.
        if (s.length() != 1) {
            throw new IOException("Expected body of length 1 for Character conversion but was " + s.length());
        }
        return s.charAt(0);
    }
}

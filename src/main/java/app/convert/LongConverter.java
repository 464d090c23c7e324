/*
 * Parses the whole response body text into a Long; a single stateless instance is shared by every
 * call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code long} types. */
public final class LongConverter implements Converter<ResponseBody, Long> {
    public static final LongConverter INSTANCE = new LongConverter();

    @Override
    public Long convert(ResponseBody value) throws IOException {
        // No trimming is done, and text beyond the long range throws NumberFormatException.
        return Long.valueOf(value.string());
    }
}

/*
 * Parses the whole response body text into an Integer; a single stateless instance is shared by
 * every call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code int} types. */
public final class IntegerConverter implements Converter<ResponseBody, Integer> {
    public static final IntegerConverter INSTANCE = new IntegerConverter();

    @Override
    public Integer convert(ResponseBody value) throws IOException {
        // No trimming is done, and "2147483648" overflows int and throws NumberFormatException
        // instead of wrapping.
        return Integer.valueOf(value.string());
    }
}

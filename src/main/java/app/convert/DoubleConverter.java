/*
 * Parses the whole response body text into a Double; a single stateless instance is shared by
 * every call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code double} types. */
public final class DoubleConverter implements Converter<ResponseBody, Double> {
    public static final DoubleConverter INSTANCE = new DoubleConverter();

    @Override
    public Double convert(ResponseBody value) throws IOException {
        // Leading and trailing whitespace is trimmed, and forms such as "1e3" or "NaN" are
        // accepted.
        return Double.valueOf(value.string());
    }
}

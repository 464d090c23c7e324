/*
 * Parses the whole response body text into a Float; a single stateless instance is shared by every
 * call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code float} types. */
public final class FloatConverter implements Converter<ResponseBody, Float> {
    public static final FloatConverter INSTANCE = new FloatConverter();

    @Override
    public Float convert(ResponseBody value) throws IOException {
        // Leading and trailing whitespace is trimmed, and values beyond float range round to
        // Infinity rather than failing.
        return Float.valueOf(value.string());
    }
}

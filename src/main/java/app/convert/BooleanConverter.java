/*
 * Parses the whole response body text into a Boolean; a single stateless instance is shared by
 * every call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code boolean} types. */
public final class BooleanConverter implements Converter<ResponseBody, Boolean> {
    public static final BooleanConverter INSTANCE = new BooleanConverter();

    @Override
    public Boolean convert(ResponseBody value) throws IOException {
        // Any text other than "true", in any letter case, gives false rather than an error,
        // including an empty body.
        return Boolean.valueOf(value.string());
    }
}

/*
 * Parses the whole response body text into a Byte; a single stateless instance is shared by every
 * call.
 */
package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code byte} types. */
public final class ByteConverter implements Converter<ResponseBody, Byte> {
    public static final ByteConverter INSTANCE = new ByteConverter();

    @Override
    public Byte convert(ResponseBody value) throws IOException {
        // Text outside -128..127 or with surrounding whitespace, e.g. "200" or "5\n", throws
        // NumberFormatException.
        return Byte.valueOf(value.string());
    }
}

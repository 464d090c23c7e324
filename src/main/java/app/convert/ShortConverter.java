package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

/** A converter for {@code short} types. */
public final class ShortConverter implements Converter<ResponseBody, Short> {
    public static final ShortConverter INSTANCE = new ShortConverter();

    @Override
    public Short convert(ResponseBody value) throws IOException {
        // Only -32768 to 32767 is accepted. "40000" throws NumberFormatException.
        return Short.valueOf(value.string());
    }
}

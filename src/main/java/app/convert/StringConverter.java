package app.convert;

import java.io.IOException;

import retrofit2.Converter;
import okhttp3.ResponseBody;

public final class StringConverter implements Converter<ResponseBody, String> {
    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        // Returns the body string exactly as it is, with no parsing.
        return value.string();
    }
}

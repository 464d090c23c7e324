/*
 * Encodes any value as a plain-text request body: its String.valueOf text is turned into bytes
 * using the charset the media type names. When that charset is missing or unknown, it uses UTF-8
 * and tries to add the charset to the media type. One untyped instance serves every scalar
 * parameter type.
 */
package app.convert;

import java.io.IOException;
import java.nio.charset.Charset;

import retrofit2.Converter;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import java.nio.charset.StandardCharsets;

 public final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Declares UTF-8 explicitly, so the charset lookup below finds it and the fallback branch is
     * not taken for this value.
     */
    public static final MediaType MEDIA_TYPE = MediaType.get("text/plain; charset=UTF-8");

    public static final RequestBodyConverter<Object> INSTANCE = new RequestBodyConverter<>();

    @Override
    public RequestBody convert(T value) throws IOException {
        MediaType mediaType = MEDIA_TYPE;
        // A null value becomes the four-character text "null" rather than an empty body.
        String content = String.valueOf(value);
        Charset charset = StandardCharsets.UTF_8;
        if (mediaType != null) {
            try {
                // An unknown charset name makes Charset.forName throw IllegalArgumentException,
                // which the catch treats like a missing charset.
                String charsetName = mediaType.charset() == null ? null : mediaType.charset().name();
                if (charsetName != null) {
                    charset = Charset.forName(charsetName);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            if (charset == null) {
                // no usable charset: encode as UTF-8 and add it to the media type
                charset = StandardCharsets.UTF_8;
                // Appending text to the media type's string form, e.g. "text/plain" becoming
                // "text/plain; charset=utf-8", is then parsed afresh.
                String withCharset = mediaType + "; charset=utf-8";
                mediaType = null;
                try {
                    mediaType = MediaType.get(withCharset);
                } catch (IllegalArgumentException e) {
                    // unparsable media type: send none
                }
            }
        }
        // When the rebuilt media type fails to parse, mediaType stays null and the body is sent
        // with no content type.
        return RequestBody.create(mediaType, content.getBytes(charset));
    }
}

package app.convert;

import java.io.IOException;
import java.nio.charset.Charset;

import f6.AUF_2;
import m5.NuU;
import m5.cOm6_2;
import n5.AuN_2;

 /**
  * Turns any value into a text body with String.valueOf, so a null value is sent as "null".
  */
 public final class RequestBodyConverter<T> implements AUF_2<T, cOm6_2> {
    public static final NuU MEDIA_TYPE = NuU.aux("text/plain; charset=UTF-8");

    public static final RequestBodyConverter<Object> INSTANCE = new RequestBodyConverter<>();

    @Override
    public cOm6_2 aux(T value) throws IOException {
        NuU mediaType = MEDIA_TYPE;
        String content = String.valueOf(value);
        Charset charset = AuN_2.AUF;
        if (mediaType != null) {
            try {
                // Charset.forName throws subclasses of IllegalArgumentException for bad or
                // unsupported names. The catch turns those into the UTF-8 fallback below.
                String charsetName = mediaType.aUx;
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
                charset = AuN_2.AUF;
                String withCharset = mediaType + "; charset=utf-8";
                // This is cleared before parsing so that a failed parse sends no media type rather
                // than the old one.
                mediaType = null;
                try {
                    mediaType = NuU.aux(withCharset);
                } catch (IllegalArgumentException e) {
                    // unparsable media type: send none
                }
            }
        }
        return cOm6_2.aUx(mediaType, content.getBytes(charset));
    }
}

/*
 * Holds the encoder maps and options that JsonSerializer hands to each JsonValueWriter. The
 * constructor preloads value encoders for String, Boolean and Date. registerEncoder adds object
 * encoders. Both of them remove a class from the other map when adding it, so a registered class
 * keeps a single kind of encoder and the later registration wins.
 */
package app.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoderRegistry implements EncoderConfig {

  public static final DateEncoder DATE_ENCODER = new DateEncoder();

  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  public final Map<Class<?>, ValueEncoder<?>> typeEncoders = new HashMap<>();

  /**
   * Used for any value the writer cannot otherwise match; by default it throws.
   */
  public ObjectEncoder<Object> fallbackEncoder = UnsupportedTypeEncoder.INSTANCE;
  /**
   * When true, null object properties and null map values are left out instead of being written as
   * null.
   */
  public boolean ignoreNullValues = false;

  public JsonEncoderRegistry() {
    typeEncoders.put(String.class, StringEncoder.INSTANCE);
    objectEncoders.remove(String.class);

    typeEncoders.put(Boolean.class, BooleanEncoder.INSTANCE);
    objectEncoders.remove(Boolean.class);

    typeEncoders.put(Date.class, DATE_ENCODER);
    objectEncoders.remove(Date.class);
  }

  @Override
  public EncoderConfig registerEncoder(Class clazz,
                                       ObjectEncoder encoder) {
    objectEncoders.put(clazz, encoder);
    typeEncoders.remove(clazz);
    return this;
  }

  public static final class DateEncoder
      implements ValueEncoder<Date> {
    /**
     * The literal Z suffix holds because the zone is set to UTC just below, so no offset is ever
     * written.
     */
    public static final DateFormat ISO_DATE_FORMAT;
    static {
      ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext ctx) throws IOException {
      ctx.writeString(ISO_DATE_FORMAT.format(date));
    }
  }

}

/*
 * Stateless ValueEncoder that writes a String as a JSON string value; the registry maps
 * String.class to its shared INSTANCE.
 */
package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class StringEncoder implements ValueEncoder<String> {

  public static final StringEncoder INSTANCE = new StringEncoder();

  @Override
  public void encode(String data, ValueEncoderContext ctx) throws IOException {
    ctx.writeString(data);
  }
}

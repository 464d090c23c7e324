/*
 * Stateless ValueEncoder that writes a Boolean as a bare JSON true or false; the registry maps
 * Boolean.class to its shared INSTANCE.
 */
package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class BooleanEncoder implements ValueEncoder<Boolean> {

  public static final BooleanEncoder INSTANCE = new BooleanEncoder();

  @Override
  public void encode(Boolean data, ValueEncoderContext ctx) throws IOException {
    ctx.writeBoolean(data);
  }
}

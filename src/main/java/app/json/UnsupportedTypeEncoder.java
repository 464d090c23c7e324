/*
 * Fallback ObjectEncoder that fails every value it is given with an EncodingException naming the
 * value's canonical class name.
 */
package app.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class UnsupportedTypeEncoder implements ObjectEncoder<Object> {

  public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

  @Override
  public void encode(Object o, ObjectEncoderContext ctx) {
    throw new EncodingException("Couldn't find encoder for type "
        + o.getClass().getCanonicalName());
  }
}

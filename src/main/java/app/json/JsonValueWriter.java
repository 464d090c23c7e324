/*
 * Writes one value tree into an android.util.JsonWriter. It acts both as the field context given
 * to ObjectEncoders and as the value context given to ValueEncoders. writeValue checks each value
 * in a fixed order: null, numbers, arrays, collections, maps, object encoders, value encoders,
 * enums and then the fallback. Encoders call back into addProperty, writeString and writeBoolean,
 * which write into the same JsonWriter. Nesting therefore depends on writeValue opening and
 * closing braces around each encoder call.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/** Stateful writer for writing a single POJO + nested fields/objects into a {@link JsonWriter}. */
public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {

  public final JsonWriter writer;
  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  public final Map<Class<?>, ValueEncoder<?>> typeEncoders;
  public final ObjectEncoder<Object> fallbackEncoder;
  public final boolean ignoreNullValues;

  /**
   * ensureOpen throws IllegalStateException once this is false.
   */
  public boolean open = true;

  public JsonValueWriter(
      Writer writer,
      Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> typeEncoders,
      ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.writer = new JsonWriter(writer);
    this.objectEncoders = objectEncoders;
    this.typeEncoders = typeEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  /**
   * Primitive properties are always written, since they cannot be null.
   */
  @Override
  public ObjectEncoderContext addProperty(FieldDescriptor fieldDescriptor, boolean value)
      throws IOException {
    String name = fieldDescriptor.name;
    ensureOpen();
    writer.name(name);
    ensureOpen();
    writer.value(value);
    return this;
  }

  @Override
  public ObjectEncoderContext addProperty(FieldDescriptor fieldDescriptor, int value)
      throws IOException {
    String name = fieldDescriptor.name;
    ensureOpen();
    writer.name(name);
    ensureOpen();
    writer.value(value);
    return this;
  }

  @Override
  public ObjectEncoderContext addProperty(FieldDescriptor fieldDescriptor, long value)
      throws IOException {
    String name = fieldDescriptor.name;
    ensureOpen();
    writer.name(name);
    ensureOpen();
    writer.value(value);
    return this;
  }


  /**
   * Object properties go through writeNamedValue, so ignoreNullValues decides whether a null is
   * dropped or written.
   */
  @Override
  public ObjectEncoderContext addProperty(
      FieldDescriptor fieldDescriptor, Object value) throws IOException {
    writeNamedValue(fieldDescriptor.name, value);
    return this;
  }

  @Override
  public ValueEncoderContext writeBoolean(boolean value) throws IOException {
    ensureOpen();
    writer.value(value);
    return this;
  }


  @Override
  public ValueEncoderContext writeString(String value) throws IOException {
    ensureOpen();
    writer.value(value);
    return this;
  }

  public JsonValueWriter writeNamedValue(String name, Object value) throws IOException {
    if (ignoreNullValues) {
      // Example: with ignoreNullValues true, a map {a=1, b=null} encodes as {"a":1}. With it
      // false, the output is {"a":1,"b":null}.
      return value == null ? this : writeNamedNullableValue(name, value);
    } else {
      return writeNamedNullableValue(name, value);
    }
  }

  private JsonValueWriter writeNamedNullableValue(String name, Object value) throws IOException {
    ensureOpen();
    writer.name(name);
    if (value == null) {
      writer.nullValue();
      return this;
    }
    // A named value is never in value context, so a matched ObjectEncoder gets its own braces.
    return writeValue(value, false);
  }

  public JsonValueWriter writeValue(Object value, boolean valueContext) throws IOException {
    // In value context, null, arrays, collections, dates, enums and numbers are rejected with an
    // EncodingException before anything is written.
    if (valueContext && (value == null || value.getClass().isArray() || value instanceof Collection || value instanceof Date || value instanceof Enum || value instanceof Number)) {
      throw new EncodingException(
          String.format("%s cannot be encoded inline", value == null ? null : value.getClass()));
    }

    if (value == null) {
      writer.nullValue();
      return this;
    }

    final Class<?> unwrapped = value.getClass();
    // Numbers are checked before the registries, so every Number goes through
    // JsonWriter.value(Number) and never reaches a registered encoder.
    if (value instanceof Number) {
      writer.value((Number) value);
      return this;
    }
    if (unwrapped.isArray()) {
      if (value instanceof byte[]) {
        // Byte arrays are written as a single Base64 string.
        byte[] arrayOfBytes = (byte[]) value;
        ensureOpen();
        // NO_WRAP keeps the Base64 text free of line breaks.
        writer.value(Base64.encodeToString(arrayOfBytes, Base64.NO_WRAP));
      } else {
        writer.beginArray();
        if (value instanceof int[]) {
          int[] arrayOfInts = (int[]) value;
          for (int anArrayOfInt : arrayOfInts) {
            writer.value(anArrayOfInt);
          }
        } else if (value instanceof long[]) {
          long[] arrayOfLongs = (long[]) value;
          for (long anArrayOfLong : arrayOfLongs) {
            ensureOpen();
            writer.value(anArrayOfLong);
          }
        } else if (value instanceof double[]) {
          double[] arrayOfDoubles = (double[]) value;
          for (double anArrayOfDouble : arrayOfDoubles) {
            writer.value(anArrayOfDouble);
          }
        } else if (value instanceof boolean[]) {
          boolean[] arrayOfBooleans = (boolean[]) value;
          for (boolean anArrayOfBoolean : arrayOfBooleans) {
            writer.value(anArrayOfBoolean);
          }
        } else if (value instanceof Number[]) {
          // Number[] and Object[] elements recurse through writeValue, so null elements become
          // JSON null and nested arrays nest.
          Number[] arrayOfNumbers = (Number[]) value;
          for (Number number : arrayOfNumbers) {
            writeValue(number, false);
          }
        } else {
          Object[] arrayOfObjects = (Object[]) value;
          for (Object arrayOfObject : arrayOfObjects) {
            writeValue(arrayOfObject, false);
          }
        }
        writer.endArray();
      }
      return this;
    } else if (value instanceof Collection) {
      // Collections become arrays in their iteration order.
      Collection<?> collectionToEncode = (Collection<?>) value;

      writer.beginArray();
      for (Object item : collectionToEncode) {
        writeValue(item, false);
      }

      writer.endArray();
      return this;
    } else if (value instanceof Map) {
      // Map keys must be Strings. Any other key type fails the cast, and the ClassCastException is
      // rethrown as an EncodingException naming the key and its class.
      Map<?, ?> mapToEncode = (Map<?, ?>) value;
      writer.beginObject();
      for (Map.Entry<?, ?> entry : mapToEncode.entrySet()) {
        Object entryKey = entry.getKey();
        try {
          writeNamedValue((String) entryKey, entry.getValue());
        } catch (ClassCastException e) {
          throw new EncodingException(
              String.format(
                  "Only String keys are currently supported in maps, got %s of type %s instead.",
                  entryKey, entryKey.getClass()),
              e);
        }
      }
      writer.endObject();
      return this;
    }

    // Lookup uses the exact runtime class, so a subclass of a registered type does not match. In
    // value context no braces are written, so the encoder's properties land in the enclosing
    // object.
    ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(value.getClass());
    if (encoder != null) {
      if (!valueContext) {
        writer.beginObject();
      }
      encoder.encode(value, this);
      if (!valueContext) {
        writer.endObject();
      }
      return this;
    }

    ValueEncoder<Object> valueEncoder =
        (ValueEncoder<Object>) typeEncoders.get(value.getClass());
    if (valueEncoder != null) {
      valueEncoder.encode(value, this);
      return this;
    }

    // An enum with no registered encoder is written as its constant name; for example, a constant
    // RED becomes "RED".
    if (value instanceof Enum) {
      String enumAsString = ((Enum<?>) value).name();
      ensureOpen();
      writer.value(enumAsString);
      return this;
    }

    // Values that match nothing reach fallbackEncoder, which is UnsupportedTypeEncoder unless the
    // registry's fallback was changed.
    encoder = fallbackEncoder;
    if (!valueContext) {
      writer.beginObject();
    }
    encoder.encode(value, this);
    if (!valueContext) {
      writer.endObject();
    }
    return this;
  }

  public final void ensureOpen() throws IOException {
    if (!open) {
      throw new IllegalStateException(
          "Parent context used since this context was created. Cannot use this context anymore.");
    }
  }

}

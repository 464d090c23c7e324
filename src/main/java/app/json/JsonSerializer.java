package app.json;

import com.google.firebase.encoders.Serializer;

import java.io.IOException;
import java.io.Writer;

/** A utility class to serialize POJO instances to JSON. */
public class JsonSerializer implements Serializer {

  public final JsonEncoderRegistry registry;

  /** Creates a new instance. */
  public JsonSerializer(JsonEncoderRegistry registry) {
    this.registry = registry;
  }

  /** Serializes a given object as JSON. */
  @Override
  public void serialize(Object object,
                        Writer writer) throws IOException {
    // The fallback encoder and the null handling are read from the registry on every call.
    final JsonValueWriter valueWriter = new JsonValueWriter(
        writer,
        registry.objectEncoders,
        registry.typeEncoders,
        registry.fallbackEncoder,
        registry.ignoreNullValues
    );
    valueWriter.writeValue(object, false);
    valueWriter.ensureOpen();
    // The writer is flushed but not closed, so the caller keeps ownership of it.
    valueWriter.writer.flush();
  }
}

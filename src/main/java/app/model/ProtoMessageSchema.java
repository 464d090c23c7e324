/*
 * Message schema driven by unknown fields and extensions rather than by a per-field layout. Each
 * operation fetches the unknown-field set from the message through unknownSchema. It then checks
 * hasExtensions to decide whether extension handling applies, a choice fixed once at construction
 * from the default instance.
 */
package app.model;

import java.io.IOException;

/** Generic implementation of MessageSchema for protobuf messages. */
public final class ProtoMessageSchema implements MessageSchema {
  public final MessageOwner defaultInstance;
  public final UnknownFieldSchema unknownSchema;
  public final boolean hasExtensions;
  public final ExtensionSchema extensionSchema;

  public ProtoMessageSchema(UnknownFieldSchema unknownSchema, ExtensionSchema extensionSchema,
      MessageOwner defaultInstance) {
    this.unknownSchema = unknownSchema;
    // Extension support is read from the default instance once, so every message handled by this
    // schema gets the same answer.
    this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
    this.extensionSchema = extensionSchema;
    this.defaultInstance = defaultInstance;
  }

  @Override
  public final Object newInstance() {
    // Creates messages through the default instance's builder rather than through a constructor.
    return ((AbstractMessage) this.defaultInstance.newBuilderForType()).buildPartial();
  }

  @Override
  public final boolean isEqual(Object p1, Object p2) {
    // Differing unknown-field sets make the messages unequal before extensions are considered.
    if (!this.unknownSchema.getFromMessage(p1).equals(this.unknownSchema.getFromMessage(p2))) {
      return false;
    }
    if (this.hasExtensions) {
			this.extensionSchema.getExtensions(p1);
			this.extensionSchema.getExtensions(p2);
			throw null;
    }
    return true;
  }

  @Override
  public final int computeHashCode(Object p1) {
    int hashCode = this.unknownSchema.getFromMessage(p1).hashCode();
    if (this.hasExtensions) {
			this.extensionSchema.getExtensions(p1);
			throw null;
    }
    return hashCode;
  }

  @Override
  public final int getSerializedSize(Object p1) {
    int c1 = this.unknownSchema.getSerializedSize(this.unknownSchema.getFromMessage(p1));
    if (this.hasExtensions) {
			this.extensionSchema.getExtensions(p1);
			throw null;
    }
    return c1;
  }

  @Override
  public final void mergeFrom(Object dest, Object src) {
    UnknownFieldSchema unknownFieldSchema = this.unknownSchema;
    Class messageClass = ClassConstants.MESSAGE_CLASS;
    // Merges src's unknown fields with dest's and stores the combined set back on dest.
    unknownFieldSchema.setToMessage(dest, unknownFieldSchema.merge(
            unknownFieldSchema.getFromMessage(dest), unknownFieldSchema.getFromMessage(src)));
    if (this.hasExtensions) {
			this.extensionSchema.getExtensions(src);
			throw null;
    }
  }

  @Override
  public final void mergeFromBytes(Object message, byte[] data, int position, int limit,
      DecodeRegisters registers) throws IOException {
    GeneratedMessage m1 = ((GeneratedMessage) message);
    // The shared default unknown-field instance is swapped for a fresh one, so later additions go
    // to a set owned by this message rather than to the shared default.
    if (m1.unknownFields == UnknownFields.DEFAULT_INSTANCE) {
      m1.unknownFields = UnknownFields.newInstance();
    }
    GeneratedBuilder b = (GeneratedBuilder)message;
		throw null;
  }

  @Override
  public final void writeTo(Object message, FieldWriter fieldWriter) throws IOException {
		this.extensionSchema.getExtensions(message);
		throw null;
  }

  @Override
  public final boolean isInitialized(Object message) {
		this.extensionSchema.getExtensions(message);
		throw null;
  }

  @Override
  public final void makeImmutable(Object message) {
    // Freezes both the unknown fields and the extensions of the message.
    this.unknownSchema.makeImmutable(message);
    this.extensionSchema.makeImmutable(message);
  }
}

/*
 * Declares the operations a schema performs on messages of one type, passed as plain Object:
 * building, merging, comparing, serializing, parsing from a byte range and freezing.
 */
package app.model;

import java.io.IOException;

public interface MessageSchema<T> {

    int getSerializedSize(Object message);

    boolean isEqual(Object message1, Object message2);

    int computeHashCode(Object message);

    void mergeFrom(Object message, Object other);

    void writeTo(Object message, FieldWriter fieldWriter) throws IOException;

    void mergeFromBytes(Object message, byte[] bArr, int i, int i2, DecodeRegisters registers) throws IOException;

    boolean isInitialized(Object message);

    Object newInstance();

    void makeImmutable(Object obj);
}

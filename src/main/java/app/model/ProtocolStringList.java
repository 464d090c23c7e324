/*
 * Declares a string list whose elements can be added as ByteString, read back as stored, and
 * exposed through read-only views.
 */
package app.model;

import java.util.List;

public interface ProtocolStringList extends List {

    List asUnmodifiableList();

    ProtocolStringList getUnmodifiableView();

    void addByteString(ByteString byteString);

    Object getRaw(int i);
}

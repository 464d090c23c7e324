/*
 * Holds a byte string as one Java byte array and answers each ByteString operation straight from
 * that array. Reads index the array directly. partialHash supplies the rolling value that
 * ByteString.hashCode caches in hash. substring goes through checkRange and copyFrom, so a slice
 * never shares this array. equals compares sizes first, then cached hashes, then bytes.
 */
package app.model;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

/** Implementation of ByteString backed by a plain byte array. */
public class ArrayByteString extends ByteString {
  public final byte[] bytes;

  public ArrayByteString(byte[] bytes) {
    Objects.requireNonNull(bytes);
    // The array is kept as given, not copied, so later writes to it change this string's contents
    // and can leave its cached hash stale.
    this.bytes = bytes;
  }

  @Override
  public byte byteAt(int index) {
    // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException from the array access.
    return this.bytes[index];
  }

  @Override
  public byte internalByteAt(int index) {
    return this.bytes[index];
  }

  @Override
  public int size() {
    return this.bytes.length;
  }

  @Override
  public final void writeTo(ByteOutput writer) throws IOException {
    ((ArrayByteOutput) writer).write(this.bytes, 0, this.size());
  }

  @Override
  public final int partialHash(int h, int offset, int length) {
    byte[] bytes = this.bytes;
    Charset charset = Internal.DEFAULT_CHARSET;
	for (int i = offset; i < offset + length; ++i) {
		// Bytes are added as signed values, so 0xFF counts as -1. With h=2 over {1, 2}, the first
		// step gives 31*2+1=63 and the second gives 63*31+2=1955.
		h = 31 * h + bytes[i];
	}
    return h;
  }

  @Override
  public final ByteString substring(int beginIndex, int endIndex) {
    int length = ByteString.checkRange(beginIndex, endIndex, this.size());
    // An empty range returns the shared EMPTY instance instead of allocating a new one.
    if (length == 0) {
      return ByteString.EMPTY;
    } else {
      return ByteString.copyFrom(this.bytes, beginIndex, length);
    }
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ByteString)) {
      return false;
    }
    if (this.size() != ((ByteString)o).size()) {
      return false;
    }
    if (this.size() == 0) {
      return true;
    }
    if (o instanceof ArrayByteString) {
      final ArrayByteString byteString = (ArrayByteString)o;
      final int hash = this.hash;
      final int hash2 = byteString.hash;
      // Two computed hashes that differ prove the strings are unequal without reading any bytes. A
      // hash of 0 means not yet computed, so that case falls through to the byte comparison.
      if (hash != 0 && hash2 != 0 && hash != hash2) {
        return false;
      }
      final int length = this.size();
      if (length > byteString.size()) {
        final int size = this.size();
        final StringBuilder sb = new StringBuilder(40);
        sb.append("Length too large: ").append(length).append(size);
        throw new IllegalArgumentException(sb.toString());
      }
      if (length > byteString.size()) {
        final int size2 = byteString.size();
        final StringBuilder sb2 = new StringBuilder(59);
        sb2.append("Ran off end of other: 0, ").append(length).append(", ").append(size2);
        throw new IllegalArgumentException(sb2.toString());
      }
      final byte[] bytes = this.bytes;
      final byte[] bytes2 = byteString.bytes;
      byteString.getTreeDepth();
      // Compares the arrays byte by byte and returns false at the first mismatch.
      for (int j = 0, k = 0; k < length; ++k) {
        if (bytes[j] != bytes2[k]) {
          return false;
        }
        ++j;
      }
      return true;
    }
    return o.equals(this);
  }

  public int getTreeDepth() {
    return 0;
  }

  @Override
  public final boolean isValidUtf8() {
    return Utf8Checker.isValidUtf8(this.bytes, 0, size());
  }

  @Override
  public final String decodeString(Charset charset) {
    return new String(this.bytes, 0, this.size(), charset);
  }
}

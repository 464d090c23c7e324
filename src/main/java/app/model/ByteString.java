/*
 * Defines the byte string contract and the shared logic built on it. Concrete kinds supply size,
 * byte access, slicing and partialHash. hashCode computes the hash once and caches it, and
 * toString prints a bounded, escaped preview. checkRange validates half-open index ranges for
 * substring and copyFrom, and EMPTY is the zero-length value that ArrayByteString.substring
 * returns.
 */
package app.model;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;

/** A sequence of zero or more bytes. */
public abstract class ByteString implements Iterable, Serializable {
    // Cached hash code; 0 means not computed yet.
    public int hash = 0;
    public static final ByteString EMPTY = new ArrayByteString(Internal.EMPTY_BYTE_ARRAY);

    static {
        int value = ProtoConfig.DEFAULT_VALUE;
    }

    public ByteString() {
    }

    public static ByteString copyFrom(byte[] bytes, int offset, int size) {
        // Validating before allocating means a bad offset or size throws IndexOutOfBoundsException
        // rather than NegativeArraySizeException. The copy keeps the result independent of the
        // caller's array.
        checkRange(offset, offset + size, bytes.length);
        byte[] copy = new byte[size];
        System.arraycopy(bytes, offset, copy, 0, size);
        return new ArrayByteString(copy);
    }

    public abstract int size();

    public abstract byte byteAt(int index);

    public abstract void writeTo(ByteOutput writer) throws IOException;

    public abstract boolean isValidUtf8();

    public abstract String decodeString(Charset charset);

    public abstract byte internalByteAt(int index);

    public abstract ByteString substring(int beginIndex, int endIndex);

    @Override
    public abstract boolean equals(Object o);

    public abstract int partialHash(int h, int offset, int length);

    public static int checkRange(int beginIndex, int endIndex, int size) {
        int length;
        // OR-ing the four values gives a negative number when any of them has its sign bit set, so
        // one test covers every bad case. For example, begin 2, end 5 and size 4 give size-end =
        // -1, which reaches the End index message.
        if (((beginIndex | endIndex | (length = endIndex - beginIndex) | (size - endIndex))
                < 0)) {
            if (beginIndex < 0) {
                {
                    StringBuilder sb = new StringBuilder(32);
                    sb.append("Beginning index: ");
                    sb.append(beginIndex);
                    sb.append(" < 0");
                    throw new IndexOutOfBoundsException(sb.toString());
                }
            }
            if (endIndex < beginIndex) {
                {
                    StringBuilder sb = new StringBuilder(66);
                    sb.append("Beginning index larger than ending index: ");
                    sb.append(beginIndex);
                    sb.append(", ");
                    sb.append(endIndex);
                    throw new IndexOutOfBoundsException(sb.toString());
                }
            }
            {
                StringBuilder sb = new StringBuilder(37);
                sb.append("End index: ");
                sb.append(endIndex);
                sb.append(" >= ");
                sb.append(size);
                throw new IndexOutOfBoundsException(sb.toString());
            }
        }
        // Returns endIndex - beginIndex, which is 0 for an empty range.
        return length;
    }

    @Override
    public final int hashCode() {
        int h = this.hash;
        // Zero marks an uncomputed hash, so a real result of 0 is stored as 1. The seed is the
        // size: an empty string computes 0 and is stored as 1.
        if (h == 0) {
            h = partialHash(this.size(), 0, this.size());
            if (h == 0) {
                h = 1;
            }
            this.hash = h;
        }
        return h;
    }

    @Override
    public final Iterator iterator() {
        return new ByteIterator(this);
    }

    @Override
    public final String toString() {
        // Strings of up to 50 bytes print in full. Longer ones show the first 47 bytes escaped,
        // followed by "...".
        String contentsOfByteStringToString = (size() <= 50) ? (ByteOutput.escapeBytes(this)) : (ByteOutput
                .escapeBytes(substring(0, 47)).concat("..."));
        return String.format(
                Locale.ROOT, "<ByteString@%s size=%d contents=\"%s\">",
                new Object[] {
                        Integer.toHexString(System.identityHashCode(this)),
                        Integer.valueOf(size()),
                        contentsOfByteStringToString });
    }
}

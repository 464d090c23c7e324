/*
 * Iterates the bytes of one ByteString in order, with the end fixed at construction from
 * source.size().
 */
package app.model;

import java.util.NoSuchElementException;

public final class ByteIterator extends AbstractByteIterator {

    public final ByteString source;

    public int position;

    public final int limit;

    public ByteIterator(ByteString source) {
        this.position = 0;
        this.source = source;
        this.limit = source.size();
    }

    @Override
    public final boolean hasNext() { return this.position < this.limit; }

    /**
     * Reads index position, then advances it; for a size-3 source, indices 0, 1 and 2 come back
     * and the fourth call throws NoSuchElementException.
     */
    @Override
    public final byte nextByte() {

        int current = this.position;

        if (current >= this.limit) {
            throw new NoSuchElementException();
        }
        this.position = current + 1;

        return this.source.internalByteAt(current);
    }
}

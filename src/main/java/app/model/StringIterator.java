/*
 * Read-only iterator over an UnmodifiableStringList's delegate that casts each element to String,
 * while remove always throws UnsupportedOperationException.
 */
package app.model;

import java.util.Iterator;

public final class StringIterator implements Iterator {
    public final Iterator delegate;
    public StringIterator(UnmodifiableStringList list) { this.delegate = list.delegate.iterator(); }

    @Override
    public final boolean hasNext() { return this.delegate.hasNext(); }

    /**
     * The cast throws ClassCastException if the delegate yields a non-String.
     */
    @Override
    public final Object next() { return (String) this.delegate.next(); }

    @Override
    public final void remove() { throw new UnsupportedOperationException(); }
}

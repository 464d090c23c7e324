/*
 * A list that holds each string as a String, a ByteString or a byte[] and turns it into text only
 * when it is read. get decodes the element as UTF-8 and, for valid bytes, stores the decoded
 * String in its place, so later reads skip decoding. Every change goes through ensureMutable first
 * and, except set, advances modCount.
 */
package app.model;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringArrayList extends AbstractProtobufList implements RandomAccess, ProtocolStringList {

    /**
     * Each element is a String, a ByteString or a byte[]; getRaw and the unmodifiable list view
     * return elements as stored.
     */
    public final List<Object> values;

    static {
        new LazyStringArrayList(10).mutable = false;
    }

    public LazyStringArrayList() {
        this(10);
    }

    public LazyStringArrayList(ArrayList<Object> list) {
        values = list;
    }

    public LazyStringArrayList(int i) {
        this(new ArrayList<>(i));
    }

    /**
     * Converts a stored element to text without caching it: a String is returned as is, a
     * ByteString is decoded as UTF-8 (empty when its size is 0), and anything else is cast to
     * byte[], so other types throw ClassCastException.
     */
    public static String asString(Object obj) {

        if (obj instanceof String) {

            return (String) obj;

        } else if (obj instanceof ByteString) {

            ByteString bs = (ByteString) obj;
            Charset charset = Internal.UTF_8;

            return bs.size() == 0 ? "" : bs.decodeString(charset);

        } else {

            return new String((byte[]) obj, Internal.UTF_8);
        }
    }

    @Override
    public final List asUnmodifiableList() {

        return Collections.unmodifiableList(values);
    }

    @Override
    public final String get(int i) {

        Object obj = values.get(i);
        String str;

        if (obj instanceof String) {

            return (String) obj;

        } else if (obj instanceof ByteString) {

            ByteString bs = (ByteString) obj;
            Charset charset = Internal.UTF_8;
            str = bs.size() == 0 ? "" : bs.decodeString(charset);

            // Cache the decoded string only when the bytes were valid UTF-8
            if (bs.isValidUtf8()) {

                values.set(i, str);
            }
        } else {
            byte[] bArr = (byte[]) obj;
            str = new String(bArr, Internal.UTF_8);

            // Raw arrays follow the same rule: invalid bytes are decoded again on each call, so
            // getRaw still returns the original array.
            if (Utf8Checker.INSTANCE.isValid(bArr, 0, bArr.length)) {

                values.set(i, str);
            }
        }
        return str;
    }

    @Override
    public final void add(int i, Object obj) {

        // The cast comes first, so a non-String argument fails with ClassCastException before the
        // list is checked or changed.
        String str = (String) obj;

        ensureMutable();

        values.add(i, str);
        modCount++;
    }

    @Override
    public final boolean addAll(int i, Collection collection) {

        ensureMutable();

        Collection collection2 = collection;
        // For this class that view holds the stored elements, so ByteString and byte[] entries are
        // copied without being decoded.
        if (collection instanceof ProtocolStringList) {

            collection2 = ((ProtocolStringList) collection).asUnmodifiableList();
        }

        boolean addAll = values.addAll(i, collection2);
        // modCount advances even when addAll returns false because nothing was added.
        modCount++;

        return addAll;
    }

    @Override
    public final boolean addAll(Collection collection) {

        return addAll(size(), collection);
    }

    @Override
    public final ProtocolStringList getUnmodifiableView() {

        // A mutable list is wrapped in a read-only view; a list that is already frozen is returned
        // as it is.
        if (mutable) {

            return new UnmodifiableStringList(this);
        }
        return this;
    }

    @Override
    public final ProtoListView mutableCopyWithCapacity(int i) {
        // The capacity must be at least the size: e.g. with size 3, i = 5 copies the three stored
        // elements into a new list with room for 5, and i = 2 throws IllegalArgumentException.
        if (i >= size()) {
            ArrayList arrayList = new ArrayList(i);
            arrayList.addAll(values);
            return new LazyStringArrayList(arrayList);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public final void addByteString(ByteString byteString) {

        ensureMutable();

        values.add(byteString);
        modCount++;
    }

    @Override
    public final void clear() {

        ensureMutable();

        values.clear();
        modCount++;
    }

    @Override
    public final Object getRaw(int i) {

        return values.get(i);
    }

    @Override
    public final Object remove(int i) {

        Object remove;

        ensureMutable();

        remove = values.remove(i);

        modCount++;
        // The removed element is returned as text through asString, without caching.
        return asString(remove);
    }

    @Override
    public final Object set(int i, Object obj) {

        String str = (String) obj;
        ensureMutable();
        // Returns the previous element as text; set leaves modCount unchanged, unlike add and
        // remove.
        return asString(values.set(i, str));
    }

    @Override
    public final int size() {

        return values.size();
    }
}

/*
 * Set view of a MapField's entries: membership, add and remove all act on the backing map, and
 * size and iteration read it directly.
 */
package app.model;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapEntrySet extends AbstractSet {
    public final MapField map;

    public MapEntrySet(MapField map) {
        super();
        this.map = map;
    }

    @Override
    public final boolean add(Object o) {
        Map.Entry entry = (Map.Entry) o;
        // Adds only when the pair is not already present and returns false otherwise; a key that
        // holds a different value is overwritten.
        if (!contains(entry)) {
            map.put((Comparable) entry.getKey(), entry.getValue());
            return true;
        }
        return false;
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object o) {
        Map.Entry entry = (Map.Entry) o;
        Object existing = map.get(entry.getKey());
        Object value = entry.getValue();
        boolean equal = false;
        // Matches when the stored value is the same object or is equal; a missing key reads as
        // null, so an entry with a null value counts as present even when its key is absent.
        if (existing != value) {
            if (existing == null) {
                return equal;
            }
            if (!existing.equals(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean remove(Object o) {
        Map.Entry entry = (Map.Entry) o;
        if (contains(entry)) {
            map.remove(entry.getKey());
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return map.size();
    }

    @Override
    public final Iterator iterator() {
        return new MapEntryIterator(map);
    }
}

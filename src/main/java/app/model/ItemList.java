/*
 * Message holding two lists, FlagsConfig items and FlagEntry entries, plus int and boolean fields,
 * with presence tracked in flagBits. setItem and setEntry copy a list that reports immutable
 * before replacing an element, so the shared empty list and other lists that report immutable are
 * not edited in place. dynamicMethod serves the message runtime's numbered requests for instances,
 * builders, schema info and the default instance.
 */
package app.model;

import java.util.List;

public final class ItemList extends GeneratedMessage implements LongListOrBuilder {
    private static final ItemList defaultInstance = new ItemList();
    private int flagBits;
    private int flagsValue;
    private boolean enabled;
    private boolean debug;
    private ProtoListView items = ProtoEmptyLists.EMPTY_LIST;
    private ProtoListView entries = ProtoEmptyLists.EMPTY_LIST;

    static {
        GeneratedMessage.registerDefaultInstance(ItemList.class, defaultInstance);
    }

    public static void setItem(ItemList message, int index, FlagsConfig item) {
        ProtoListView items = message.items;
        if (!items.isMutable()) {
            message.items = GeneratedMessage.mutableCopyList(items);
        }

        // Replaces an existing element, so the index must already be within the list.
        message.items.set(index, item);
    }

    public static void setEntry(ItemList message, int index, FlagEntry entry) {
        ProtoListView entries = message.entries;
        if (!entries.isMutable()) {
            message.entries = GeneratedMessage.mutableCopyList(entries);
        }

        message.entries.set(index, entry);
    }
    
    @Override
    public final Object dynamicMethod(int methodToInvoke, Object arg, Object arg2) {
        // Same numbering as Event: 1 gives byte 1, 3 schema info naming the FlagsConfig and
        // FlagEntry element classes, 4 a new ItemList, 5 a builder and 6 the default instance;
        // anything else gives null.
        int caseIndex = methodToInvoke - 1;
        if (caseIndex != 0) {
            if (caseIndex != 2) {
                if (caseIndex != 3) {
                    if (caseIndex != 4) {
                        if (caseIndex != 5) {
                            return null;
                        }

                        return ItemList.defaultInstance;
                    }
                    return new ItemListBuilder(null);
                }

                return new ItemList();
            }

            Object[] os = {"", "", "", FlagsConfig.class, "", FlagEntry.class, "", ""};
            ItemList defaultInstance = ItemList.defaultInstance;
            return new RawMessageInfo(defaultInstance, "", os);
        }

        return (byte) 1;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final FlagsConfig getItem(int index) {
        return (FlagsConfig) items.get(index);
    }

    public final int getEntryCount() {
        return entries.size();
    }

    public final FlagEntry getEntry(int index) {
        return (FlagEntry) entries.get(index);
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Returns the stored list itself, not a copy; it reflects later setItem calls unless setItem
     * had to copy and swap the field first.
     */
    public final List getItemsList() {
        return items;
    }

    public final boolean hasFlag() {
        return (flagBits & 1) != 0;
    }

    public final List getEntriesList() {
        return entries;
    }

    public final int getFlagsValue() {
        return flagsValue;
    }
}

/*
 * Message type holding a list of Bundle2 items, with one shared default instance made at class
 * load and builders obtained from it. Items go in through the static addItem, which swaps the
 * shared empty list for a mutable one on first use.
 */
package app.model;

import java.util.List;

public final class BatchBuilder extends GeneratedMessage implements LongListOrBuilder {

    private static final BatchBuilder DEFAULT_INSTANCE;

    private ProtoListView items = ProtoEmptyLists.EMPTY;

    public static BatchWriter newBuilder() {
        return (BatchWriter) ((GeneratedMessage) DEFAULT_INSTANCE).newBuilderInstance();
    }

    static {
        // DEFAULT_INSTANCE is assigned before it is registered, so newBuilder and
        // getDefaultInstance never see null once the class is loaded.
        BatchBuilder message = new BatchBuilder();
        DEFAULT_INSTANCE = message;
        registerDefaultInstance(BatchBuilder.class, DEFAULT_INSTANCE);
    }

    /**
     * Copy-on-write add: the first call finds the immutable EMPTY list and replaces it through
     * mutableCopyOf, and later calls append in place.
     */
    public static void addItem(BatchBuilder batch, Bundle2 item) {
        ProtoListView currentItems = batch.items;

        if (!currentItems.isMutable()) {
            batch.items = mutableCopyOf(currentItems);
        }
        batch.items.add(item);
    }

    /**
     * Switches on methodToInvoke - 1. An argument of 1 gives the byte 1, 3 gives field info over
     * the default instance, 4 a new empty message, 5 a new BatchWriter and 6 the default; 2 or any
     * other value gives null.
     */
    @Override
    public final Object dispatch(int methodToInvoke, Object arg1, Object arg2) {

        return switch (methodToInvoke - 1) {
            case 0 -> (byte) 1;

            case 2 -> {
                Object[] fields = new Object[]{ "", Bundle2.class };

                BatchBuilder defaultInstance = DEFAULT_INSTANCE;

                yield new RawMessageInfo(defaultInstance, "", fields);
            }

            case 3 -> new BatchBuilder();

            case 4 -> new BatchWriter(null);

            case 5 -> DEFAULT_INSTANCE;

            default -> null;
        };
    }

    /**
     * Requires at least one item, since index 0 is read with no size check.
     */
    public final Bundle2 getFirstItem() {
        return (Bundle2) this.items.get(0);
    }

    public static BatchBuilder getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Returns the field itself, so a reference taken before the first addItem still points at the
     * old empty list.
     */
    public final List getItemsList() { return this.items; }
}

/*
 * Protobuf-style message holding a list of longs and an optional int limit whose presence is
 * tracked in bit 0 of bitField0. The static helpers change a given message in place. addAllValues
 * makes the list mutable before appending, and setLimit marks the limit present. dynamicMethod
 * dispatches the generated-message operations by code, and one default instance is registered when
 * the class loads.
 */
package app.model;

import java.util.List;

public final class LongListMessage extends GeneratedMessage implements LongListOrBuilder {
    private static final LongListMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int limit;
    private ProtoList values;

    public LongListMessage() {
        ProtoList protoList = LongArrayList.EMPTY;
        this.values = protoList;
    }

    public static void addAllValues(LongListMessage message, Iterable newValues) {
        ProtoList current = message.values;
        // A list that is not mutable, such as the shared empty one, is copied first so the append
        // does not alter it.
        if (!((AbstractProtoList) current).isMutable) {
            message.values = GeneratedMessage.mutableCopy(current);
        }
        Lists.addAll(newValues, message.values);
    }

    public static LongListBuilder newBuilder() {
        return (LongListBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // app.model.GeneratedMessage
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // Codes are shifted by one, so code 1 returns byte 1, 4 a new message and 6 the default
        // instance, while code 2 and unknown codes return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objects = {"", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new LongListMessage();
            case 4:
                return new LongListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public List getValuesList() {
        return this.values;
    }

    public int getValuesCount() {
        return ((LongArrayList) this.values).size();
    }

    public long getValue(int index) {
        LongArrayList list = (LongArrayList) this.values;
        // Out-of-range indexes are rejected before the backing array is read directly.
        list.ensureIndexInRange(index);
        return list.array[index];
    }

    public boolean hasLimit() {
        return (this.bitField0 & 1) != 0;
    }

    public int getLimit() {
        return this.limit;
    }

    static {
        LongListMessage defaultInstance = new LongListMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessage.registerDefaultInstance(LongListMessage.class, defaultInstance);
    }

    public static LongListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setLimit(LongListMessage message, int value) {
        message.bitField0 |= 1;
        message.limit = value;
    }
}

/*
 * Holds one event record: a name, an id, a timestamp and a list of EventParam values, with
 * presence bits in flagBits recording which scalar fields were set. The static setters change a
 * given instance and are what EventBuilder calls. List mutators first call ensureParamsMutable, so
 * a shared immutable list is swapped for a private copy before any change. dynamicMethod answers
 * numbered requests from the message runtime for instances, builders, schema info and the default
 * instance.
 */
package app.model;

import java.util.List;
import java.util.Objects;

public final class Event extends GeneratedMessage implements LongListOrBuilder {
    /**
     * Shared prototype registered in the static block; newBuilder and getDefaultInstance both hand
     * out this same object, so any change to it is seen by every caller.
     */
    private static final Event defaultInstance = new Event();
    /**
     * Presence bits: 1 is name, 2 is id and 4 is timestamp; hasFlags reads 8.
     */
    private int flagBits;
    private long id;
    private long timestamp;
    private int flagsValue;
    private ProtoListView params = ProtoEmptyLists.EMPTY_LIST;
    private String name = "";

    static {
        GeneratedMessage.registerDefaultInstance(Event.class, defaultInstance);
    }

    public static void clearParams(Event message) {
        message.params = ProtoEmptyLists.EMPTY_LIST;
    }

    public static void addParam(Event message, EventParam param) {
        Objects.requireNonNull(param);

        message.ensureParamsMutable();
        message.params.add(param);
    }

    public static void setName(Event message, String name) {
        Objects.requireNonNull(name);

        int flags = message.flagBits;

        message.flagBits = flags | 1;
        message.name = name;
    }

    public static EventBuilder newBuilder() {
        return (EventBuilder) Event.defaultInstance.newBuilderForType();
    }

    public static void addAllParams(Event message, Iterable iterable) {
        message.ensureParamsMutable();
        Lists.addAll(iterable, message.params);
    }

    public static void removeParam(Event message, int index) {
        message.ensureParamsMutable();
        message.params.remove(index);
    }

    public static void setParam(Event message, int index, EventParam param) {
        Objects.requireNonNull(param);

        message.ensureParamsMutable();
        message.params.set(index, param);
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, Object arg, Object arg2) {
        // Request numbers map to cases: 1 returns byte 1, 3 returns schema info, 4 a new Event, 5
        // a new EventBuilder and 6 the default instance; 2 and any other number yield null.
        int caseIndex = methodToInvoke - 1;
        if (caseIndex != 0) {
            if (caseIndex != 2) {
                if (caseIndex != 3) {
                    if (caseIndex != 4) {
                        if (caseIndex != 5) {
                            return null;
                        }

                        return Event.defaultInstance;
                    }
                    return new EventBuilder(null);
                }

                return new Event();
            }

            Object[] os = {"", "", EventParam.class, "", "", "", ""};
            Event defaultInstance = Event.defaultInstance;
            return new RawMessageInfo(defaultInstance, "", os);
        }

        return (byte) 1;
    }

    public final int getParamCount() {
        return params.size();
    }

    public final void ensureParamsMutable() {
        ProtoListView params = this.params;
        // Copies only when the list reports immutable, such as the shared empty list, so later
        // calls reuse the same mutable copy instead of copying again.
        if (!params.isMutable()) {
            this.params = GeneratedMessage.mutableCopyList(params);
        }
    }

    public final EventParam getParam(int index) {
        return (EventParam) params.get(index);
    }

    public static Event getDefaultInstance() {
        return Event.defaultInstance;
    }

    public static void setTimestamp(Event message, long timestamp) {
        int flags = message.flagBits;

        // Example: with flagBits 1 (name set), OR with 4 gives 5, so the name bit stays and
        // hasTimestamp turns true.
        message.flagBits = flags | 4;
        message.timestamp = timestamp;
    }

    public static void setId(Event message, long id) {
        int flags = message.flagBits;

        message.flagBits = flags | 2;
        message.id = id;
    }

    public final boolean hasId() {
        return (flagBits & 2) != 0;
    }

    public final boolean hasFlags() {
        return (flagBits & 8) != 0;
    }

    public final String getName() {
        return name;
    }

    public final List getParamsList() {
        return params;
    }

    public final long getId() {
        return id;
    }

    public final boolean hasTimestamp() {
        return (flagBits & 4) != 0;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getFlagsValue() {
        return flagsValue;
    }
}

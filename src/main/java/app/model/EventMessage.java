/*
 * A message with a timestamp, event name, origin, duration and ratio, where a bit in bitField
 * records each field that has been set. Static setters write into a given instance and set that
 * field's bit. Clear methods reset the value and mask the bit out. The has methods test the bits.
 * dispatchMethod answers numbered requests from GeneratedMessage with the default instance, fresh
 * instances, a builder or layout info.
 */
package app.model;

import java.util.Objects;

public final class EventMessage extends GeneratedMessage implements LongListOrBuilder {

    private static final EventMessage DEFAULT_INSTANCE;
    /**
     * Presence bits: 1 timestamp, 2 event name, 4 origin, 8 duration, 32 ratio; setters OR a bit
     * in and clear methods AND it out.
     */
    private int bitField;
    private long durationNanos;
    private String eventName;
    private String origin;
    private long timestamp;
    private float floatValue;
    private double ratio;

    static {
        EventMessage eventMessage = new EventMessage();
        DEFAULT_INSTANCE = eventMessage;
        GeneratedMessage.registerDefaultInstance(EventMessage.class, eventMessage);
    }

    public EventMessage() {
        // Strings start empty and the setters reject null, so getEventName and getOrigin never
        // return null.
        eventName = "";
        origin = "";
    }

    /**
     * Builders come from the shared default instance, so the static block must have run first,
     * which class loading ensures.
     */
    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setEventName(EventMessage eventMessage, String str) {
        Objects.requireNonNull(str);
        eventMessage.bitField |= 2;
        eventMessage.eventName = str;
    }

    public static EventMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void clearDuration(EventMessage eventMessage) {
        // -9 is ~8, so only the duration bit is cleared; e.g. bits 13 (timestamp, origin,
        // duration) become 5.
        eventMessage.bitField &= -9;
        eventMessage.durationNanos = 0;
    }

    public static void clearOrigin(EventMessage eventMessage) {
        // -5 is ~4, clearing only the origin bit, and the value goes back to the default
        // instance's empty string.
        eventMessage.bitField &= -5;
        eventMessage.origin = DEFAULT_INSTANCE.origin;
    }

    public static void clearRatio(EventMessage eventMessage) {
        // -33 is ~32, clearing only the ratio bit.
        eventMessage.bitField &= -33;
        eventMessage.ratio = 0.0d;
    }

    public static void setDurationNanos(EventMessage eventMessage, long j) {
        eventMessage.bitField |= 8;
        eventMessage.durationNanos = j;
    }

    public static void setOrigin(EventMessage eventMessage, String str) {
        Objects.requireNonNull(str);
        eventMessage.bitField |= 4;
        eventMessage.origin = str;
    }

    public static void setRatio(EventMessage eventMessage, double d) {
        eventMessage.bitField |= 32;
        eventMessage.ratio = d;
    }

    public static void setTimestamp(EventMessage eventMessage, long j) {
        eventMessage.bitField |= 1;
        eventMessage.timestamp = j;
    }

    public final String getEventName() {
        return eventName;
    }

    public final boolean hasDurationNanos() {
        return (bitField & 8) != 0;
    }

    public final long getDurationNanos() {
        return durationNanos;
    }

    public final boolean hasOrigin() {
        return (bitField & 4) != 0;
    }

    public final String getOrigin() {
        return origin;
    }

    public final boolean hasTimestamp() {
        return (bitField & 1) != 0;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean hasRatio() {
        return (bitField & 32) != 0;
    }

    public final double getRatio() {
        return ratio;
    }

    @Override
    public final Object dispatchMethod(int methodToInvoke, Object arg0, Object arg1) {
        // Request codes are 1-based: code 1 gives byte 1, 2 gives null, 3 layout info, 4 a fresh
        // message, 5 a builder, 6 the shared default, and any other code null.
        int i = methodToInvoke - 1;
        if (i == 0) {

            return (byte) 1;
        } else if (i == 1) {

            return null;
        } else if (i == 2) {

            // Wraps the default instance, an info string and an object table; RawMessageInfo reads
            // its flags from the string's leading chars.
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
        } else if (i == 3) {

            return new EventMessage();
        } else if (i == 4) {

            return new MessageBuilder(null);
        } else if (i != 5) {

            return null;
        }

        return DEFAULT_INSTANCE;
    }
}

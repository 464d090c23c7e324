/*
 * Holds one event's name, origin, parameter Bundle and timestamp, converts to and from
 * EventParcel, and renders a log string.
 */
package app.measurement;

import android.os.Bundle;

import app.text.EventFormatter;

public final class EventData {
    public final String name;

    public final String origin;

    public final Bundle params;

    public final long timestamp;

    public static EventData fromEvent(final EventParcel eventParcel) {
        return new EventData(eventParcel.name, eventParcel.origin, eventParcel.params.toBundle(), eventParcel.timestamp);
    }

    public final EventParcel toParcel() {
        // The Bundle is copied into the new parcel, so adding or removing top-level keys on either
        // side later does not affect the other.
        return new EventParcel(this.name, new BundleWrapper(new Bundle(this.params)), this.origin, this.timestamp);
    }

    @Override
    public final String toString() {
        final String origin = this.origin;
        final String name = this.name;
        final String string = this.params.toString();
        // 21 is the length of the fixed parts "origin=" (7), ",name=" (6) and ",params=" (8);
        // String.valueOf counts a null origin or name as "null".
        final StringBuilder sb = new StringBuilder(21 + String.valueOf(origin).length() + String.valueOf(name).length() + string.length());
        sb.append("origin=");
        sb.append(origin);
        sb.append(",name=");
        sb.append(name);
        return EventFormatter.format(sb, ",params=", string);
    }

    public EventData(final String name, final String origin, final Bundle params, final long timestamp) {
        this.name = name;
        this.origin = origin;
        this.params = params;
        this.timestamp = timestamp;
    }
}

/*
 * Captures every argument of EventService.logEventInternal so the logging call can be queued as a
 * Runnable and replayed later with the same values.
 */
package app.measurement;

import android.os.Bundle;

public final class EventTask2  implements Runnable {
    public final EventService owner;

    public final String origin;

    public final String name;

    public final long timestamp;

    /**
     * Stored by reference, so logEventInternal sees any changes the caller makes to this Bundle
     * before run executes.
     */
    public final Bundle params;

    public final boolean isInternal;

    public final boolean isRealtime;

    public final boolean isDefaultEvent;

    public final String appId;


    @Override
    public final void run() {
        // Arguments are forwarded in the same order the constructor takes them, without the
        // service itself.
        this.owner.logEventInternal(this.origin, this.name, this.timestamp, this.params, this.isInternal, this.isRealtime, this.isDefaultEvent, this.appId);
    }

    public EventTask2(
            final EventService eventService,
            final String origin,
            final String name,
            final long timestamp,
            final Bundle params,
            final boolean isInternal,
            final boolean isRealtime,
            final boolean isDefaultEvent,
            final String appId) {
        this.owner = eventService;

        this.origin = origin;

        this.name = name;

        this.timestamp = timestamp;

        this.params = params;

        this.isInternal = isInternal;

        this.isRealtime = isRealtime;

        this.isDefaultEvent = isDefaultEvent;

        this.appId = appId;
    }
}

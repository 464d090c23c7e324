/*
 * Runnable that builds an event from eventName and params through the service's EventNames, with
 * "_err" and origin "auto", stamped with the current wall-clock time. It then hands the event to
 * the upload controller's dispatchEventForApp along with the same name.
 */
package app.measurement;

import android.os.Bundle;

import java.util.Objects;

public final class ErrorEventTask implements Runnable {
    public final EventForwarder host;
    public final String eventName;
    public final Bundle params;

    @Override
    public final void run() {
        EventNames eventNames = this.host.service.getEventNames();
        String name = this.eventName;
        Bundle bundle = this.params;
        // Only null-checks the service clock; the timestamp comes from System.currentTimeMillis.
        Objects.requireNonNull((app.clock.AppMeasurementClient) this.host.service.getClock());
        Event event = eventNames.createEvent(name, "_err", bundle, "auto", System.currentTimeMillis(), false, true);
        AnalyticsUploadController controller = this.host.service;
        // A null event from createEvent throws NullPointerException with "null reference" before
        // dispatch.
        Objects.requireNonNull(event, "null reference");
        controller.dispatchEventForApp(event, this.eventName);
    }

    public ErrorEventTask(EventForwarder forwarder, String eventName, Bundle params) {
        super();
        this.host = forwarder;
        this.eventName = eventName;
        this.params = params;
    }
}

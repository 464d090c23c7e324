/*
 * Runs one of two timer actions on a target whose type depends on kind: kind 0 casts the target to
 * MeasurementController, any other kind casts it to SessionState. A target of the wrong type for
 * its kind fails with ClassCastException when execute runs. The constructor passes the BundleSink
 * to Task and stores kind and target unchanged.
 */
package app.measurement;

import android.os.SystemClock;

import java.util.Objects;

public final class ActivityTimerTask extends Task {
    public final int kind;
    public final Object target;

    // Kind 0 disconnects an idle controller; any other kind updates the session timing.
    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                MeasurementController controller = (MeasurementController) this.target;
                controller.checkThread();
                if (controller.isConnected()) {
                    controller.host.getLogger().verboseLogger.log("Inactivity, disconnecting from the service");
                    controller.disconnect();
                    // Disconnects only when connected, so an idle controller that is already
                    // disconnected returns without logging.
                    return;
                }
                return;
            default:
                SessionState sessionState = (SessionState) this.target;
                sessionState.owner.checkThread();
                // Only null-checks the host clock; the elapsed time is read directly from
                // SystemClock.
                Objects.requireNonNull((app.clock.AppMeasurementClient) sessionState.owner.host.clock);
                sessionState.update(false, false, SystemClock.elapsedRealtime());
                SessionManager sessionManager = sessionState.owner.host.getSessionManager();
                Objects.requireNonNull((app.clock.AppMeasurementClient) sessionState.owner.host.clock);
                // This is a second elapsedRealtime read, so the time recorded here can be slightly
                // later than the one given to update.
                sessionManager.recordTime(SystemClock.elapsedRealtime());
                return;
        }
    }

    public ActivityTimerTask(Object target, BundleSink sink, int kind) {
        super(sink);
        this.kind = kind;
        this.target = target;
    }
}

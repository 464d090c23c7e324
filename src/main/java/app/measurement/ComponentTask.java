/*
 * Runnable that carries a component and a timestamp, and by its kind either records that time or
 * replays an activity resume at that time. On resume it resets the activity timer and drops any
 * pending scheduled task along with its flag. It then lets the session manager update against the
 * current clock.
 */
package app.measurement;

import java.util.Objects;

import app.client.AppMeasurementClient;

public final class ComponentTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long time;

    /**
     * The component is stored untyped and cast in run according to kind. The caller must pair kind
     * 0 with a TimeRecorder and any other kind with a HandlerComponent.
     */
    public ComponentTask(DelegatingComponent component, long j, int i) {
        this.kind = i;
        this.target = component;
        this.time = j;
    }

    @Override
    public final void run() {
        // kind 0 passes the time to a recorder; any other kind handles an activity resume
        switch (this.kind) {
            case 0:
                ((TimeRecorder) this.target).record(this.time);
                break;
            default:
                HandlerComponent component = (HandlerComponent) this.target;
                long j2 = this.time;
                component.clearDelegate();
                component.initHandler();
                component.owner.getLog().verbose.logValue("Activity resumed, time", j2);
                // activityFlag is read here before it is cleared further down, so a flag set
                // before this resume still triggers the timer reset.
                if (component.owner.config.isScreenReportingEnabled() || component.owner.getPrefs().activityFlag.get()) {
                    ActivityTimer timer = component.secondaryTask;
                    timer.component.clearDelegate();
                    timer.task.cancel();
                    // Both start and last times become the resume time, so later elapsed-time
                    // measurements count from here.
                    timer.startTime = j2;
                    timer.lastTime = j2;
                }
                androidx.appcompat.widget.coV helper = component.helper;
                ((HandlerComponent) helper.CoY).clearDelegate();
                ScheduledTask task = (ScheduledTask) helper.coU;
                if (task != null) {
                    ((HandlerComponent) helper.CoY).handler.removeCallbacks(task);
                }
                ((HandlerComponent) helper.CoY).owner.getPrefs().activityFlag.set(false);
                SessionManager sessionManager = component.sessionManager;
                sessionManager.component.clearDelegate();
                if (sessionManager.component.owner.isEnabled()) {
                    Objects.requireNonNull((AppMeasurementClient) sessionManager.component.owner.clock);
                    // The update uses the wall clock at run time, not the queued resume time.
                    sessionManager.update(System.currentTimeMillis(), false);
                }
                break;
        }
    }
}

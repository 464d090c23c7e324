/*
 * When run, hands a DelayedAction built from this task with code 1 to the scheduler reached
 * through the owner's host, and owner.CoY must be an OwnerHost. startTime and delayMillis are only
 * stored here, and the action can read them.
 */
package app.measurement;

public final class ScheduledTask implements Runnable {
    public final androidx.appcompat.widget.coV owner;
    public final long startTime;
    public final long delayMillis;

    public ScheduledTask(androidx.appcompat.widget.coV owner, long startTime, long delayMillis) {
        this.owner = owner;
        this.startTime = startTime;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        ((OwnerHost) owner.CoY)
                .services.getScheduler().schedule(
                        new DelayedAction(this, 1));
    }
}

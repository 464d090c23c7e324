/*
 * Runnable that acts on an EventService with a stored long, the action chosen by kind. Kind 0
 * saves the value as the preferences' session timeout. Any other kind passes it to resetSession
 * with true, then has the service client fetch into a new AtomicReference.
 */
package app.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final EventService owner;
    public final long timeoutMillis;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The value is stored first, so the debug log reports the duration already saved.
                this.owner.host.getPreferences().sessionTimeout.set(this.timeoutMillis);
                this.owner.host.getLogger().debugLogger.logOne("Session timeout duration set", Long.valueOf(this.timeoutMillis));
                return;
            default:
                this.owner.resetSession(this.timeoutMillis, true);
                this.owner.host.getServiceClient().fetchInto(new AtomicReference<>());
                return;
        }
    }

    public DelayedAction(EventService owner, long timeoutMillis, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.timeoutMillis = timeoutMillis;
    }
}

/*
 * Fetches one flag value for the current app id from the owner's AppContext flag store, stores it
 * in a shared AtomicReference and wakes one thread that waits on that reference, pairing with a
 * caller that blocks on the same object. Mode 0 reads PRIMARY_RESULT_FLAG through getFlag; every
 * other mode reads SECONDARY_RESULT_FLAG through lookupFlag.
 */
package app.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultWaiter implements Runnable {
    public final int mode;
    public final EventService owner;

    public final AtomicReference resultRef;

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // notify requires owning this monitor; without it, notify throws
                // IllegalMonitorStateException.
                synchronized (this.resultRef) {
                    try {
                        final AtomicReference resultRef = this.resultRef;

                        final AppContext appContext = this.owner.owner;

                        final Object value = appContext.flagStore.lookupFlag(appContext.getConfigProvider().getAppId(), ConfigFlags.SECONDARY_RESULT_FLAG);

                        resultRef.set(value);
                    } finally {
                        // This sits in finally so a failing lookup still wakes the waiter, which
                        // then sees whatever the reference held before.
                        this.resultRef.notify();
                    }
                }
                break;
            }
            case 0: {
                synchronized (this.resultRef) {
                    try {
                        final AtomicReference resultRef2 = this.resultRef;

                        final AppContext appContext2 = this.owner.owner;

                        final Object value2 = appContext2.flagStore.getFlag(appContext2.getConfigProvider().getAppId(), ConfigFlags.PRIMARY_RESULT_FLAG);

                        resultRef2.set(value2);
                    } finally {
                        this.resultRef.notify();
                    }
                }
                break;
            }
        }
    }

    public ResultWaiter(final EventService service, final AtomicReference ref, final int mode) {
        this.mode = mode;

        this.owner = service;

        this.resultRef = ref;
    }
}

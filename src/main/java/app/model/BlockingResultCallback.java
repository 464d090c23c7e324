/*
 * Lets a thread block until a remote callback delivers a Bundle: onResult stores the bundle and
 * wakes a waiter, awaitResult waits on the same AtomicReference monitor up to a timeout, and
 * awaitString pulls the "r" entry out as a String.
 */
package app.model;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResultCallback extends ConsentCallbackStub {
    public final AtomicReference result;
    public boolean resultSet;

    /**
     * Returns null for a null bundle or a missing "r" key; a value of the wrong type is logged
     * under tag AM and the ClassCastException is rethrown.
     */
    public static final Object getTypedValue(Bundle bundle, Class clazz) {
        String message;
        String tag;
        if(bundle != null) {
            Object value = bundle.get("r");
            if(value != null) {
                try {
                    return clazz.cast(value);
                }
                catch(ClassCastException e) {
                    Object[] formatArgs = new Object[2];
                    formatArgs[0] = clazz.getCanonicalName();
                    formatArgs[1] = value.getClass().getCanonicalName();
                    message = String.format("Unexpected object type. Expected, Received: %s, %s", formatArgs);
                    tag = "AM";
                    Log.w(tag, message, e);
                    throw e;
                }
            }
        }

        return null;
    }

    public BlockingResultCallback() {
        super();
        this.result = new AtomicReference();
    }

    public final String awaitString(long timeout) {
        return (String)getTypedValue(this.awaitResult(timeout), String.class);
    }

    /**
     * Waits only when no result has arrived yet, and with a timeout of 0 Object.wait blocks until
     * notified; returns null on interrupt, or if the time runs out before onResult.
     */
    public final Bundle awaitResult(long timeout) {
        synchronized (this.result) {
            if(!this.resultSet) {
                try {
                    this.result.wait(timeout);
                }
                catch(InterruptedException e) {
                    return null;
                }
            }

            return (Bundle)this.result.get();
        }
    }

    @Override
    public final void onResult(Bundle bundle) {
        synchronized (this.result) {
            try {
                this.result.set(bundle);
                this.resultSet = true;
            }
            finally {
                this.result.notify();
            }
        }
    }
}

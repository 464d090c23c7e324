/*
 * Base for measurement components: holds the AppContext they act for and forwards delegate
 * flushing and clearing to that owner's service registry.
 */
package app.measurement;

import android.content.Context;

import org.checkerframework.dataflow.qual.Pure;

import com.google.android.gms.common.util.Clock;
import app.util.ConsentStatus;

public class ComponentBase implements BundleSink {
    public final AppContext owner;

    public ComponentBase(AppContext appContext) {
        // Rejects a null owner at construction, so later owner dereferences need no null checks.
        java.util.Objects.requireNonNull(appContext, "null reference");

        owner = appContext;
    }

    @Override
    @Pure
    public final Context getContext() {
        throw null;
    }

    @Override
    @Pure
    public final Clock getAppClock() {
        throw null;
    }

    @Override
    @Pure
    public final ConsentStatus getStorage() {
        throw null;
    }

    @Override
    @Pure
    public final Logger getLogger() {
        throw null;
    }

    @Override
    @Pure
    public final TaskRunner getServiceRegistry() {
        throw null;
    }

    /**
     * Both delegate calls fetch owner.getServiceRegistry() each time, so the registry is never
     * cached here.
     */
    public void flushDelegate() {
        owner.getServiceRegistry().flushDelegate();
    }

    public void clearDelegate() {
        owner.getServiceRegistry().clearDelegate();
    }
}

/*
 * Lifecycle component that never skips initialization, so its first initializeIfNeeded call always
 * marks it ready.
 */
package app.measurement;

public final class ServiceComponent extends LifecycleComponent {
    public ServiceComponent(AppContext appContext) {
        super(appContext);
    }

    @Override
    public final boolean shouldSkipInit() {
        return false;
    }
}

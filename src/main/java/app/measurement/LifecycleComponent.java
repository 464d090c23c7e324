/*
 * Tracks one-time initialization of a component and counts constructed and ready components on the
 * shared AppContext.
 */
package app.measurement;

public abstract class LifecycleComponent extends ComponentBase {
    public boolean initialized;

    public LifecycleComponent(AppContext appContext) {
        super(appContext);
        appContext.componentCount++;
    }

    public void onInitialize() {
    }

    public abstract boolean shouldSkipInit();

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * When shouldSkipInit returns true the component stays uninitialized and readyCount is
     * unchanged, so this may be called again later.
     */
    public final void initializeIfNeeded() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!shouldSkipInit()) {
            owner.readyCount.incrementAndGet();
            initialized = true;
        }
    }

    public final void initializeOnce() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // The hook runs before the component is marked, so if it throws, readyCount and
        // initialized stay unchanged.
        onInitialize();
        owner.readyCount.incrementAndGet();
        initialized = true;
    }

    public final void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }
}

/*
 * Initialization guard for delegating components, with its own initialized flag, bumping
 * componentCount on construction and readyCount once initialized.
 */
package app.measurement;

public abstract class MeasurementComponent extends DelegatingComponent {
    public boolean initialized;

    public MeasurementComponent(AppContext appContext) {
        super(appContext);

        appContext.componentCount++;
    }

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // A skipped init leaves initialized false, so checkInitialized will still throw
        // afterwards.
        if (!shouldSkipInit()) {
            owner.readyCount.incrementAndGet();
            initialized = true;
        }
    }

    public abstract boolean shouldSkipInit();
}

/*
 * Runs one of two deferred actions picked by kind: kind 0 treats target as a MeasurementController
 * and logs a warning that tasks have been queued for a long time, and any other kind treats target
 * as a BundleCache, cancels its scheduled upload and runs the upload at once.
 */
package app.measurement;

public final class DelayedTask extends Task {
    public final Object target;

    public final int kind;

    public DelayedTask(final ComponentBase component, final BundleSink sink, final int flag) {
        super(sink);

        this.kind = flag;
        this.target = component;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            default:
                final BundleCache cache = (BundleCache) this.target;

                cache.unscheduleUpload();

                cache.owner.getLogger().verboseLogger.log("Starting upload from DelayedRunnable");

                cache.uploader.runUpload();
                break;
            case 0:
                final MeasurementController ctl = (MeasurementController) this.target;

                ctl.owner.getLogger().warnLogger.log("Tasks have been queued for a long time");
                break;
        }
    }
}

/*
 * Measurement component that owns two handler tasks and a helper built from itself, and lazily
 * creates a main-looper Handler in initHandler.
 */
package app.measurement;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.coV;

import app.model.LooperHandler;

public final class HandlerComponent extends MeasurementComponent {
    public final PrimaryHandlerTask primaryTask;
    public final SecondaryHandlerTask secondaryTask;
    public Handler handler;
    public final coV helper;

    public HandlerComponent(AppContext appContext) {
        super(appContext);

        this.primaryTask = new PrimaryHandlerTask(this);
        this.secondaryTask = new SecondaryHandlerTask(this);
        this.helper = new coV(this);
    }

    @Override
    public final boolean shouldSkipInit() {
        return false;
    }

    public final void initHandler() {
        // The delegate is cleared before the handler check, so this happens on every call; the
        // handler itself is made only once and then reused.
        clearDelegate();
        if (handler == null) {
            handler = new LooperHandler(Looper.getMainLooper());
        }
    }
}

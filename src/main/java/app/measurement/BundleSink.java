package app.measurement;

import android.content.Context;

import app.config.GradientAttrs;
import app.util.ConsentStatus;

/**
 * Accessors every component exposes for context, clock, storage, logging and tasks.
 */
public interface BundleSink {
    TaskRunner getServiceRegistry();

    Logger getLogger();

    GradientAttrs getAppClock();

    Context getContext();

    ConsentStatus getStorage();
}

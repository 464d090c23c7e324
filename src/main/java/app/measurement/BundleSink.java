/*
 * Accessors for the shared services a measurement component reads: task runner, logger, clock,
 * context and consent status.
 */
package app.measurement;

import android.content.Context;

import com.google.android.gms.common.util.Clock;
import app.util.ConsentStatus;

public interface BundleSink {
    TaskRunner getServiceRegistry();

    Logger getLogger();

    Clock getAppClock();

    Context getContext();

    ConsentStatus getStorage();
}

/*
 * Measurement service client that passes its context, looper and callbacks to ServiceClient
 * together with the fixed value 93 and a null last argument.
 */
package app.measurement;

import android.content.Context;
import android.os.Looper;

import app.internal.ServiceClient;

public final class MeasurementClient extends ServiceClient {
    public MeasurementClient(final Context context, final Looper looper, final ServiceClient.Callbacks callbacks, final ServiceClient.FailureListener failureListener) {
        super(context, looper, 93, callbacks, failureListener, null);
    }
}

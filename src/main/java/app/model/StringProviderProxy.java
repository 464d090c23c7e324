/*
 * A binder proxy for the string-provider interface that passes the remote IBinder and the
 * interface descriptor to BinderProxy.
 */
package app.model;

import android.os.IBinder;

public final class StringProviderProxy extends BinderProxy implements IStringProvider {

    public StringProviderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}

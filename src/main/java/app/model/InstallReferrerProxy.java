/*
 * Client-side proxy for the install referrer service: getInstallReferrer writes the request
 * Bundle, sends transaction 1, reads the reply Bundle and recycles the reply parcel.
 */
package app.model;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstallReferrerProxy extends BinderProxy implements InstallReferrerService {
    public InstallReferrerProxy(IBinder binder) {
        super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) throws RemoteException {
        Parcel parcel = obtainRequest();
        ParcelUtils.writeParcelable(parcel, request);
        parcel = this.callForReply(1, parcel);
        // The Bundle is read before recycle, since a parcel cannot be read once it is returned to
        // the pool.
        Bundle result = (Bundle)ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
        parcel.recycle();
        return result;
    }
}

/*
 * Base for Binder-backed service objects: the constructor registers the object as its own local
 * interface under a descriptor, and onTransact checks each incoming call before handing it to
 * dispatchTransact, which subclasses override.
 */
package app.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderBase extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    public BinderBase(String descriptor) {
        super();
        this.attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF are reserved system transactions that Binder handles first; one it
        // does not take still reaches dispatchTransact.
        if(code > 0xFFFFFF) {
            if(super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        else {
            // Ordinary codes must carry the matching interface token, or enforceInterface throws.
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.dispatchTransact(code, data, reply, flags);
    }
}

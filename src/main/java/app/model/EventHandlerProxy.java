/*
 * Client-side proxy that turns EventHandler calls into Binder transactions: code 1 sends an event
 * without waiting for a reply, and code 2 reads back an int id.
 */
package app.model;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EventHandlerProxy extends BinderProxy implements EventHandler {
    public EventHandlerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestamp) throws RemoteException {
        Parcel data = this.obtainRequest();
        // The write order of origin, name, params and timestamp must match the order in which the
        // receiving side reads them.
        data.writeString(origin);
        data.writeString(name);
        ParcelUtils.writeParcelable(data, params);
        data.writeLong(timestamp);
        this.callNoReply(1, data);
    }

    @Override
    public int getHandlerId() throws RemoteException {
        Parcel reply = this.callForReply(2, this.obtainRequest());
        int id = reply.readInt();
        reply.recycle();
        return id;
    }
}

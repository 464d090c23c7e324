/*
 * Binder interface for delivering a named event with its origin, params and timestamp, and for
 * querying a handler id.
 */
package app.model;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface EventHandler extends IInterface {
    void onEvent(String origin, String name, Bundle params, long timestamp) throws RemoteException;

    int getHandlerId() throws RemoteException;
}

/*
 * Binder interface through which a remote side returns a result Bundle.
 */
package app.model;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ConsentCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;
}

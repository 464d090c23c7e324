/*
 * Marker interface for Binder service types, adding no methods to IInterface.
 */
package app.model;

import android.os.IInterface;

public interface RemoteServiceInterface extends IInterface {
}

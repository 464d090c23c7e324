/*
 * Binder interface for the measurement service; MeasurementServiceStub decodes incoming
 * transactions and calls several of these methods, and most of them also take a ConsentSettings.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface MeasurementServiceInterface extends IInterface {
    void logEventAndBundle(EventParcel eventParcel, ConsentSettings consentSettings) throws RemoteException;
    void setUserProperty(UserAttributeParcel userAttributeParcel, ConsentSettings consentSettings) throws RemoteException;
    /**
     * Stub transaction 15 supplies three strings and then a flag decoded from an int, nonzero
     * meaning true.
     */
    List getUserProperties(String str, String str2, String str3, boolean z) throws RemoteException;
    void registerApp(ConsentSettings consentSettings) throws RemoteException;
    void resetAppData(ConsentSettings consentSettings) throws RemoteException;
    void startUpload(ConsentSettings consentSettings) throws RemoteException;
    /**
     * Stub transaction 10 reads a long followed by three strings, in this argument order.
     */
    void recordEvent(long j, String str, String str2, String str3) throws RemoteException;
    /**
     * Stub transaction 9 writes the returned array straight into the reply.
     */
    byte[] getEventBytes(EventParcel eventParcel, String str) throws RemoteException;
    String getAppInstanceId(ConsentSettings consentSettings) throws RemoteException;
    void setConditionalUserProperty(ConditionalProperty conditionalProperty, ConsentSettings consentSettings) throws RemoteException;
    List getConditionalUserProperties(String str, String str2, String str3) throws RemoteException;
    /**
     * Stub transaction 14 reads two strings, an int flag and then the ConsentSettings.
     */
    List getUserPropertiesForApp(String str, String str2, boolean z, ConsentSettings consentSettings) throws RemoteException;
    List getConditionalUserPropertiesForApp(String str, String str2, ConsentSettings consentSettings) throws RemoteException;
    void uploadBatch(ConsentSettings consentSettings) throws RemoteException;
    void setDefaultEventParameters(Bundle bundle, ConsentSettings consentSettings) throws RemoteException;
}

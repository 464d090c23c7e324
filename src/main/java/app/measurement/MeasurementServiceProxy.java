/*
 * A client-side proxy that turns each measurement-service call into one binder transaction on the
 * wrapped remote IBinder. Each method obtains a fresh Parcel, writes its arguments in a fixed
 * order, and sends them under its own transaction code. The remote side must read the arguments in
 * that same order. Methods with nothing to return use transactNoResult. The others use
 * transactForResult, decode the reply as a string, byte array or typed list, and recycle the reply
 * before returning.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.model.BinderProxy;
import app.model.ParcelUtils;
import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends BinderProxy implements MeasurementServiceInterface {
    /**
     * The descriptor string is handed to the base proxy along with the remote binder. It names the
     * service interface this proxy speaks.
     */
    public MeasurementServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void startUpload(ConsentSettings appRequest) throws RemoteException {
        // Calls that take only ConsentSettings send it as the single parcelable and differ only in
        // their transaction code.
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(4, parcel);
    }

    @Override
    public final void registerApp(ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(20, parcel);
    }

    @Override
    public final void uploadBatch(ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(6, parcel);
    }

    @Override
    public final void logEventAndBundle(EventParcel event, ConsentSettings appRequest) throws RemoteException {
        // The event goes before the consent settings. If the order were swapped, the remote side
        // would read each object in the other's place.
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, event);
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(1, parcel);
    }

    @Override
    public final void setUserProperty(UserAttributeParcel userProperty, ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, userProperty);
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(2, parcel);
    }

    @Override
    public final List<UserProperty> getUserPropertiesForApp(String appInstanceId, String name, boolean includeInternal, ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(appInstanceId);
        parcel.writeString(name);
        ClassLoader classLoader = ParcelUtils.CLASS_LOADER;
        // writeInt encodes the boolean as 1 for true and 0 for false.
        parcel.writeInt(includeInternal ? 1 : 0);
        ParcelUtils.writeParcelable(parcel, appRequest);
        Parcel reply = transactForResult(14, parcel);
        // CREATOR rebuilds each entry. The reply is recycled only after the list has been read out
        // of it.
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void resetAppData(ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(18, parcel);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle, ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The Bundle is written as a parcelable ahead of the consent settings.
        ParcelUtils.writeParcelable(parcel, bundle);
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(19, parcel);
    }

    @Override
    public final String getAppInstanceId(ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, appRequest);
        Parcel reply = transactForResult(11, parcel);
        // Reads the single string written back, then returns the reply parcel to the pool.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final List<ConditionalProperty> getConditionalUserPropertiesForApp(String name, String prefix, ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(name);
        parcel.writeString(prefix);
        ParcelUtils.writeParcelable(parcel, appRequest);
        Parcel reply = transactForResult(16, parcel);
        // Decoded the same way as the user-property lists, using ConditionalProperty.CREATOR.
        ArrayList createTypedArrayList = reply.createTypedArrayList(ConditionalProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final byte[] getEventBytes(EventParcel event, String str) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, event);
        // No ConsentSettings follows here: the event and one string make up the whole request, and
        // the reply is decoded as a byte array.
        parcel.writeString(str);
        Parcel reply = transactForResult(9, parcel);
        byte[] createByteArray = reply.createByteArray();
        reply.recycle();
        return createByteArray;
    }

    @Override
    public final void setConditionalUserProperty(ConditionalProperty conditionalProperty, ConsentSettings appRequest) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, conditionalProperty);
        ParcelUtils.writeParcelable(parcel, appRequest);
        transactNoResult(12, parcel);
    }

    @Override
    public final List<UserProperty> getUserProperties(String appInstanceId, String name, String prefix, boolean includeInternal) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(null);
        parcel.writeString(name);
        parcel.writeString(prefix);
        ClassLoader classLoader = ParcelUtils.CLASS_LOADER;
        parcel.writeInt(includeInternal ? 1 : 0);
        Parcel reply = transactForResult(15, parcel);
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final List<ConditionalProperty> getConditionalUserProperties(String gmpAppId, String origin, String prefix) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(null);
        parcel.writeString(origin);
        parcel.writeString(prefix);
        Parcel reply = transactForResult(17, parcel);
        ArrayList createTypedArrayList = reply.createTypedArrayList(ConditionalProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void recordEvent(long id, String param, String name, String uri) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The request is a long followed by three strings, and no reply is read.
        parcel.writeLong(id);
        parcel.writeString(param);
        parcel.writeString(name);
        parcel.writeString(uri);
        transactNoResult(10, parcel);
    }
}

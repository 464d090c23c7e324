/*
 * Binder stub for the measurement service: dispatchTransact maps each transaction code to one
 * handler, reads that call's arguments from the incoming Parcel in a fixed order, and writes a
 * no-exception status plus any result to the reply. Some calls are checked here and queued as
 * tasks on the ServiceOwner that this object is cast to. The rest delegate directly to
 * ServiceOwner methods, and unknown codes return false.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.Trace;
import app.model.BinderBase;
import app.model.ParcelUtils;
import app.tasks.EventProcessTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class MeasurementServiceStub extends BinderBase implements MeasurementServiceInterface {
    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    /**
     * Every handler casts this to ServiceOwner, so a concrete subclass that is not a ServiceOwner
     * fails with ClassCastException on any handled code. Arguments must be read in exactly the
     * order the caller wrote them, since Parcel reads are positional.
     */
    @Override
    public final boolean dispatchTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            // The event must be non-null and the settings must pass validateSettings before an
            // EventProcessTask with final argument 1 is queued; if either check throws, nothing is
            // queued and no reply status is written.
            case 1:
                EventParcel eventParcel = ParcelUtils.readParcelable(parcel, EventParcel.CREATOR);
                ConsentSettings consentSettings = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner = (ServiceOwner) this;
                java.util.Objects.requireNonNull(eventParcel, "null reference");
                serviceOwner.validateSettings(consentSettings);
                serviceOwner.enqueueTask(new EventProcessTask(serviceOwner, eventParcel, consentSettings, 1));
                parcel2.writeNoException();
                return true;
            // Same checks and order as code 1, but with a user attribute and the final task
            // argument 2.
            case 2:
                UserAttributeParcel userAttributeParcel = (UserAttributeParcel) ParcelUtils.readParcelable(parcel, UserAttributeParcel.CREATOR);
                ConsentSettings consentSettings2 = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner2 = (ServiceOwner) this;
                java.util.Objects.requireNonNull(userAttributeParcel, "null reference");
                serviceOwner2.validateSettings(consentSettings2);
                serviceOwner2.enqueueTask(new EventProcessTask(serviceOwner2, userAttributeParcel, consentSettings2, 2));
                parcel2.writeNoException();
                return true;
            // Settings-only call: validates and queues a SessionTask, and the reply is written
            // once enqueueTask returns.
            case 4:
                ConsentSettings consentSettings3 = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner3 = (ServiceOwner) this;
                serviceOwner3.validateSettings(consentSettings3);
                serviceOwner3.enqueueTask(new SessionTask(serviceOwner3, consentSettings3, 1));
                parcel2.writeNoException();
                return true;
            // The first string is the app id, which must be non-empty and is passed to setAppId
            // with true before queueing; the second string is read and discarded.
            case 5:
                EventParcel eventParcel2 = ParcelUtils.readParcelable(parcel, EventParcel.CREATOR);
                String readString = parcel.readString();
                parcel.readString();
                ServiceOwner serviceOwner4 = (ServiceOwner) this;
                java.util.Objects.requireNonNull(eventParcel2, "null reference");
                Trace.checkNotEmpty(readString);
                serviceOwner4.setAppId(readString, true);
                serviceOwner4.enqueueTask(new EventTask(serviceOwner4, eventParcel2, readString, 2));
                parcel2.writeNoException();
                return true;
            // Like code 4 but queues a ScreenViewTask.
            case 6:
                ConsentSettings consentSettings4 = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner5 = (ServiceOwner) this;
                serviceOwner5.validateSettings(consentSettings4);
                serviceOwner5.enqueueTask(new ScreenViewTask(serviceOwner5, consentSettings4, 1));
                parcel2.writeNoException();
                return true;
            // Blocking user-property query where the flag decides whether reserved names are
            // returned. With the flag false, an attribute whose name EventNames.isReserved accepts
            // is dropped; with true, every attribute is copied into a UserAttributeParcel.
            case 7:
                ConsentSettings consentSettings5 = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                boolean z = parcel.readInt() != 0;
                ServiceOwner serviceOwner6 = (ServiceOwner) this;
                serviceOwner6.validateSettings(consentSettings5);
                String str = consentSettings5.packageName;
                java.util.Objects.requireNonNull(str, "null reference");
                // The lookup runs on the service registry and get() waits here for it; the result
                // is cast to FutureTask, so submit has to return one.
                Future submit = serviceOwner6.appContext.getServiceRegistry().submit(new ResultCallable(serviceOwner6, str, 0));
                ArrayList arrayList = null;
                try {
                    List<UserAttributeData> list = (List) ((FutureTask) submit).get();
                    arrayList = new ArrayList(list.size());
                    for (UserAttributeData userAttributeData : list) {
                        if (z || !EventNames.isReserved(userAttributeData.name)) {
                            arrayList.add(new UserAttributeParcel(userAttributeData));
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // On interrupt or failure the error is logged with the app id and arrayList
                    // stays null, so the reply still reports success but writeTypedList writes a
                    // null list.
                    serviceOwner6.appContext.getLogger().errorLogger.error("Failed to get user properties. appId", Logger.wrapText(consentSettings5.packageName), e);
                }
                // The status goes before the list, so a reader takes the exception header first
                // and the payload second.
                parcel2.writeNoException();
                parcel2.writeTypedList(arrayList);
                return true;
            // Codes 9, 10, 11 and 12 do no checking here and pass the decoded arguments straight
            // to ServiceOwner.
            case 9:
                byte[] eventBytes = ((ServiceOwner) this).getEventBytes((EventParcel) ParcelUtils.readParcelable(parcel, EventParcel.CREATOR), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeByteArray(eventBytes);
                return true;
            case 10:
                ((ServiceOwner) this).recordEvent(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                return true;
            case 11:
                String appInstanceId = ((ServiceOwner) this).getAppInstanceId((ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR));
                parcel2.writeNoException();
                parcel2.writeString(appInstanceId);
                return true;
            case 12:
                ((ServiceOwner) this).setConditionalUserProperty((ConditionalProperty) ParcelUtils.readParcelable(parcel, ConditionalProperty.CREATOR), (ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR));
                parcel2.writeNoException();
                return true;
            // The property needs a non-null origin and a non-empty packageName, and a copy is
            // queued so the task does not share the instance read from the parcel.
            case 13:
                ConditionalProperty conditionalProperty = (ConditionalProperty) ParcelUtils.readParcelable(parcel, ConditionalProperty.CREATOR);
                ServiceOwner serviceOwner7 = (ServiceOwner) this;
                java.util.Objects.requireNonNull(conditionalProperty, "null reference");
                java.util.Objects.requireNonNull(conditionalProperty.origin, "null reference");
                Trace.checkNotEmpty(conditionalProperty.packageName);
                serviceOwner7.setAppId(conditionalProperty.packageName, true);
                ConditionalProperty conditionalProperty2 = new ConditionalProperty(conditionalProperty);
                serviceOwner7.enqueueTask(new ConsentTask(serviceOwner7, conditionalProperty2, 1));
                parcel2.writeNoException();
                return true;
            // Codes 14 and 15 read the boolean as an int, nonzero meaning true, at the position
            // the caller wrote it.
            case 14:
                String readString2 = parcel.readString();
                String readString3 = parcel.readString();
                ClassLoader classLoader = ParcelUtils.classLoader;
                boolean z2 = parcel.readInt() != 0;
                List userPropertiesForApp = ((ServiceOwner) this).getUserPropertiesForApp(readString2, readString3, z2, (ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR));
                parcel2.writeNoException();
                parcel2.writeTypedList(userPropertiesForApp);
                return true;
            case 15:
                String readString4 = parcel.readString();
                String readString5 = parcel.readString();
                String readString6 = parcel.readString();
                ClassLoader classLoader2 = ParcelUtils.classLoader;
                boolean z3 = parcel.readInt() != 0;
                List userProperties = ((ServiceOwner) this).getUserProperties(readString4, readString5, readString6, z3);
                parcel2.writeNoException();
                parcel2.writeTypedList(userProperties);
                return true;
            // Codes 16 and 17 delegate directly and write back the returned list, which is written
            // as a null list if the method returns null.
            case 16:
                List conditionalUserPropertiesForApp = ((ServiceOwner) this).getConditionalUserPropertiesForApp(parcel.readString(), parcel.readString(), (ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR));
                parcel2.writeNoException();
                parcel2.writeTypedList(conditionalUserPropertiesForApp);
                return true;
            case 17:
                List conditionalUserProperties = ((ServiceOwner) this).getConditionalUserProperties(parcel.readString(), parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeTypedList(conditionalUserProperties);
                return true;
            // Unlike most settings calls this skips validateSettings: it only requires a non-empty
            // packageName and calls setAppId with false before queueing a ConsentTask.
            case 18:
                ConsentSettings consentSettings6 = (ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner8 = (ServiceOwner) this;
                Trace.checkNotEmpty(consentSettings6.packageName);
                serviceOwner8.setAppId(consentSettings6.packageName, false);
                serviceOwner8.enqueueTask(new ConsentTask(serviceOwner8, consentSettings6, 2));
                parcel2.writeNoException();
                return true;
            // The Bundle precedes the settings in the parcel; the settings must validate and carry
            // a non-null packageName, which is passed to the EventTask with the bundle.
            case 19:
                Bundle bundle = ParcelUtils.readParcelable(parcel, Bundle.CREATOR);
                ConsentSettings consentSettings7 = ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR);
                ServiceOwner serviceOwner9 = (ServiceOwner) this;
                serviceOwner9.validateSettings(consentSettings7);
                String str2 = consentSettings7.packageName;
                java.util.Objects.requireNonNull(str2, "null reference");
                serviceOwner9.enqueueTask(new EventTask(serviceOwner9, str2, bundle));
                parcel2.writeNoException();
                return true;
            case 20:
                ((ServiceOwner) this).registerApp((ConsentSettings) ParcelUtils.readParcelable(parcel, ConsentSettings.CREATOR));
                parcel2.writeNoException();
                return true;
            // Codes 3 and 8 have no case and land here with any other unknown code, and no reply
            // is written.
            default:
                return false;
        }
    }
}

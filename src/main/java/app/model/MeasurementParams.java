/*
 * Parcelable holding install referrer data (click and install-begin times, the instant flag,
 * referrer strings, package name, extras and signature), written in the SafeParcel layout with
 * field ids 1 to 8.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class MeasurementParams extends base.ParcelableBase {
    /**
     * Static creator the Parcelable framework uses to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<MeasurementParams> CREATOR;
    public final long installBeginTime;
    public final String installReferrer;
    public final Bundle extras;
    public final String signature;
    public final String packageName;
    public final String referrerSource;
    public final long referrerClickTime;
    public final boolean googlePlayInstant;

    static {
        CREATOR = new MeasurementParamsCreator();
    }

    public MeasurementParams(long referrerClickTime, long installBeginTime, boolean googlePlayInstant, String installReferrer, String packageName, String referrerSource, Bundle extras, String signature) {
        super();
        this.referrerClickTime = referrerClickTime;
        this.installBeginTime = installBeginTime;
        this.googlePlayInstant = googlePlayInstant;
        this.installReferrer = installReferrer;
        this.packageName = packageName;
        this.referrerSource = referrerSource;
        this.extras = extras;
        this.signature = signature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // beginObject returns the position of the object header, so that finishObject can patch in
        // the total length once all fields are written.
        int headerPosition = SafeParcelWriter.beginObject(dest, 20293);
        // Each field header holds the value size in the high half and the field id in the low half.
        long value = this.referrerClickTime;
        // For example, 524289 is 0x00080001, meaning eight bytes of long data for field 1; 262147
        // below is 0x00040003, four bytes for field 3.
        dest.writeInt(524289);
        dest.writeLong(value);
        value = this.installBeginTime;
        dest.writeInt(524290);
        dest.writeLong(value);
        boolean instant = this.googlePlayInstant;
        dest.writeInt(262147);
        // The boolean goes out as an int, 1 for true and 0 for false.
        dest.writeInt(instant ? 1 : 0);
        // With false as the last argument, a null string or Bundle writes no field.
        SafeParcelWriter.writeString(dest, 4, this.installReferrer, false);
        SafeParcelWriter.writeString(dest, 5, this.packageName, false);
        SafeParcelWriter.writeString(dest, 6, this.referrerSource, false);
        SafeParcelWriter.writeBundle(dest, 7, this.extras, false);
        SafeParcelWriter.writeString(dest, 8, this.signature, false);
        SafeParcelWriter.finishObject(dest, headerPosition);
    }
}

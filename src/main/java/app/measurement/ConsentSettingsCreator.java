/*
 * Rebuilds a ConsentSettingsParcel from a safe-parcel stream by reading tagged fields up to the
 * object's end position, then passing them to the full constructor. Field ids 2 through 12 mirror
 * those written by ConsentSettingsParcel.writeToParcel. Any other id is skipped rather than
 * rejected.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.ConditionalProperty;

public final class ConsentSettingsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the end offset of this object's payload. The loop below reads headers only while
        // the position is before it.
        int end = ConditionalProperty.validateHeader(parcel);
        // Fields absent from the stream keep these defaults: null references, false and zero.
        String packageName = null;
        String gmpAppId = null;
        UserAttributeParcel consent = null;
        EventParcel ownerKey = null;
        EventParcel fallback = null;
        EventParcel extra = null;
        String token = null;
        boolean enabled = false;
        long timestamp = 0;
        long expiry = 0;
        long createdAt = 0;
        while (parcel.dataPosition() < end) {
            // Each field starts with a header int, and casting to char keeps its low 16 bits, the
            // field id. Example: 524293 becomes 5, the timestamp.
            int i = parcel.readInt();
            switch ((char) i) {
                case 2:
                    packageName = ConditionalProperty.readString(parcel, i);
                    break;
                case 3:
                    gmpAppId = ConditionalProperty.readString(parcel, i);
                    break;
                case 4:
                    consent = ConditionalProperty.readParcelable(parcel, i, UserAttributeParcel.CREATOR);
                    break;
                case 5:
                    timestamp = ConditionalProperty.readLong(parcel, i);
                    break;
                case 6:
                    enabled = ConditionalProperty.readBoolean(parcel, i);
                    break;
                case 7:
                    token = ConditionalProperty.readString(parcel, i);
                    break;
                case 8:
                    ownerKey = ConditionalProperty.readParcelable(parcel, i, EventParcel.CREATOR);
                    break;
                case 9:
                    expiry = ConditionalProperty.readLong(parcel, i);
                    break;
                case 10:
                    fallback = ConditionalProperty.readParcelable(parcel, i, EventParcel.CREATOR);
                    break;
                case 11:
                    createdAt = ConditionalProperty.readLong(parcel, i);
                    break;
                case 12:
                    extra = ConditionalProperty.readParcelable(parcel, i, EventParcel.CREATOR);
                    break;
                default:
                    // Skipping an unknown field advances past its payload, so the loop stays
                    // aligned with the next header.
                    ConditionalProperty.skipField(parcel, i);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end offset.
        ConditionalProperty.ensureAtEnd(parcel, end);
        // Arguments are passed in field id order 2 to 12, which is also the parameter order of the
        // eleven-argument constructor.
        return new ConsentSettingsParcel(packageName, gmpAppId, consent, timestamp, enabled, token, ownerKey, expiry, fallback, createdAt, extra);
    }

    /**
     * Parcelable.Creator contract: returns an array of the requested size with every element null.
     */
    @Override
    public final Object[] newArray(int i) {
        return new ConsentSettingsParcel[i];
    }
}

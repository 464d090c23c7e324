/*
 * Holds one consent settings record: two strings, a user attribute, three event parcels, a token,
 * a flag and three times. writeToParcel writes it as a safe parcel whose field ids 2 to 12 are
 * read back by ConsentSettingsCreator. A copy constructor and a full constructor build instances.
 * Changing a field id or size here requires the same change in the creator's switch.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import app.safeparcel.ParcelableBase;

public final class ConsentSettingsParcel extends ParcelableBase {
    public final EventParcel extra;
    public String token;
    public EventParcel fallback;
    public final EventParcel ownerKey;
    public boolean enabled;
    public final long createdAt;
    public long timestamp;
    public long expiry;
    public String gmpAppId;
    public String packageName;
    /**
     * The creator Parcel uses to rebuild instances from their written form.
     */
    public static final Parcelable.Creator<ConsentSettingsParcel> CREATOR = new ConsentSettingsCreator();
    public UserAttributeParcel consent;

    /**
     * Shallow copy: the user attribute and event parcels are shared with the source, not
     * duplicated.
     */
    public ConsentSettingsParcel(ConsentSettingsParcel consentSettingsParcel) {
        this.packageName = consentSettingsParcel.packageName;
        this.gmpAppId = consentSettingsParcel.gmpAppId;
        this.consent = consentSettingsParcel.consent;
        this.timestamp = consentSettingsParcel.timestamp;
        this.enabled = consentSettingsParcel.enabled;
        this.token = consentSettingsParcel.token;
        this.ownerKey = consentSettingsParcel.ownerKey;
        this.expiry = consentSettingsParcel.expiry;
        this.fallback = consentSettingsParcel.fallback;
        this.createdAt = consentSettingsParcel.createdAt;
        this.extra = consentSettingsParcel.extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Remembers where the header starts so finishObjectHeader can fill in the total size once
        // all fields are written.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // With the last argument false, a null string or parcelable writes nothing, and the reader
        // leaves that field at its default null.
        SafeParcelWriter.writeString(parcel, 2, this.packageName, false);
        SafeParcelWriter.writeString(parcel, 3, this.gmpAppId, false);
        // The flags i are passed on to the nested parcelables' own writing.
        SafeParcelWriter.writeParcelable(parcel, 4, this.consent, i, false);
        // Primitive fields are written as a raw header (size << 16 | field id) followed by the value
        long j = this.timestamp;
        // 524293 is 8 << 16 | 5, an eight-byte long in field 5. Likewise 262150 is 4 << 16 | 6 for
        // the boolean written as an int, 524297 is field 9 and 524299 is field 11.
        parcel.writeInt(524293);
        parcel.writeLong(j);
        boolean z = this.enabled;
        parcel.writeInt(262150);
        parcel.writeInt(z ? 1 : 0);
        SafeParcelWriter.writeString(parcel, 7, this.token, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.ownerKey, i, false);
        long j2 = this.expiry;
        parcel.writeInt(524297);
        parcel.writeLong(j2);
        SafeParcelWriter.writeParcelable(parcel, 10, this.fallback, i, false);
        long j3 = this.createdAt;
        parcel.writeInt(524299);
        parcel.writeLong(j3);
        SafeParcelWriter.writeParcelable(parcel, 12, this.extra, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * Parameters follow field id order 2 to 12.
     */
    public ConsentSettingsParcel(String str, String str2, UserAttributeParcel userAttribute, long j, boolean z, String str3, EventParcel ownerEvent, long j2, EventParcel fallbackEvent, long j3, EventParcel extraEvent) {
        this.packageName = str;
        this.gmpAppId = str2;
        this.consent = userAttribute;
        this.timestamp = j;
        this.enabled = z;
        this.token = str3;
        this.ownerKey = ownerEvent;
        this.expiry = j2;
        this.fallback = fallbackEvent;
        this.createdAt = j3;
        this.extra = extraEvent;
    }
}

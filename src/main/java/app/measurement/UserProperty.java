/*
 * Parcelable user property with a name, timestamp, origin, a type code and a value kept in the
 * nullable longValue, doubleValue and stringValue fields. The value constructors sort a plain
 * Object into the matching field and set type 2. The full constructor takes each field as given
 * and builds doubleValue from a Float when type is 1. Both writing and CREATOR go through
 * UserPropertyCreator.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;
import app.common.Trace;
import app.util.ParcelBase;

public final class UserProperty extends ParcelBase {
    public static final Parcelable.Creator<UserProperty> CREATOR;

    public final int type;

    public final String name;

    public final long timestamp;

    public final Long longValue;

    public final Double doubleValue;

    public final String stringValue;

    public final String origin;

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        UserPropertyCreator.write(this, parcel, flags);
    }

    public UserProperty(final int type, final String name, final long timestamp, final Long longValue, final Float floatValue, final String stringValue, final String origin, final Double doubleValue) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        // Type 1 takes the double from floatValue, so 1.5f becomes 1.5, and ignores the
        // doubleValue argument; any other type uses doubleValue and ignores floatValue.
        if (type == 1) {
            Double value;

            if (floatValue != null) {
                value = floatValue.doubleValue();
            } else {
                value = null;
            }

            this.doubleValue = value;
        } else {
            this.doubleValue = doubleValue;
        }

        this.stringValue = stringValue;

        this.origin = origin;
    }

    public UserProperty(final UserPropertyRecord attribute) {
        this(attribute.name, attribute.timestamp, attribute.value, attribute.origin);
    }

    public UserProperty(final String name, final long timestamp, final Object value, final String origin) {
        Trace.checkNotEmpty(name);

        // Every property built from a plain value gets type 2.
        this.type = 2;

        this.name = name;

        this.timestamp = timestamp;

        this.origin = origin;

        if (value != null) {
            if (value instanceof Long) {
                this.longValue = (Long) value;

                this.doubleValue = null;

                this.stringValue = null;
                return;
            }
            if (value instanceof String) {
                this.longValue = null;

                this.doubleValue = null;

                this.stringValue = (String) value;
                return;
            }
            if (value instanceof Double) {
                this.longValue = null;

                this.doubleValue = (Double) value;

                this.stringValue = null;
                return;
            }
            // Only exact Long, String and Double values are accepted; an Integer 5 or a Float ends
            // up here.
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }

        // A null value leaves all three fields null, so getValue returns null.
        this.longValue = null;

        this.doubleValue = null;

        this.stringValue = null;
    }

    public final Object getValue() {
        // Checks long, then double, then string; if the full constructor set more than one field,
        // the first non-null one wins.
        if (longValue != null) {
            return longValue;
        }
        if (doubleValue != null) {
            return doubleValue;
        }
        if (stringValue != null) {
            return stringValue;
        }
        return null;
    }

    static {
        CREATOR = new UserPropertyCreator();
    }
}

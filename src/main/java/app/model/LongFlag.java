/*
 * Converts raw flag values. Kind 0 parses a String into a Long, and any other kind returns the
 * value unchanged.
 */
package app.model;

import android.util.Log;

public final class LongFlag extends Flag {
    // 0 parses string values as long; other kinds pass values through.
    public final int kind;
    public LongFlag(FlagFactory FlagFactory, String name, Object object, int kind) {
        super(FlagFactory, name, object);
        this.kind = kind;
    }
    @Override
    public final Object convert(Object object) {
        switch (this.kind) {
        case 0:
            try {
                return Long.parseLong((String)object);
            } catch (NumberFormatException numberFormatException) {
                String name = getName();
                int length = String.valueOf(name).length();
                String value = (String) object;
                // The capacity covers the 25 fixed characters plus the name and the value. For
                // example, the value "abc" logs "Invalid long value for <name>: abc", and null is
                // returned.
                Log.e("PhenotypeFlag",
                        new StringBuilder(value.length() + (length + 25)).append("Invalid long value for ")
                        .append(name).append(": ").append(value).toString());
                return null;
        }
        default:
            return object;
        }
    }
}

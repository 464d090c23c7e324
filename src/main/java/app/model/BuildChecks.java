/*
 * Tells whether the device runs Android API level 24 or later.
 */
package app.model;

import android.os.Build;

public final class BuildChecks {
    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }
}

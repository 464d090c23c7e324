/*
 * Stand-in for the Firebase app (not served on Maven Central), under the name the code uses.
 */
package core;

import android.content.Context;

public final class AdsInitializer {
    private static AdsInitializer instance;

    public final Context context;

    private AdsInitializer(Context context) {
        this.context = context;
    }

    public static synchronized AdsInitializer initialize(Context context) {
        if (instance == null) {
            instance = new AdsInitializer(context.getApplicationContext());
        }
        return instance;
    }
}

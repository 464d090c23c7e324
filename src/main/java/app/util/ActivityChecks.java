package app.util;

import android.app.Activity;

/** Whether a screen can still start another. */
public class ActivityChecks {
    /**
     * False for a null activity as well as for one that is finishing.
     */
    public static boolean isReady(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** Nothing to do: the tap is dropped. */
    public static void handleNotReady(Activity activity) {
    }
}

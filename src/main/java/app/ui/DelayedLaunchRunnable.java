/*
 * Runnable that shows the rate dialog only when the stored rate-app setting is exactly the string
 * "false"; a null or any other value does nothing.
 */
package app.ui;

import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.HHttp;

public class DelayedLaunchRunnable implements Runnable {
    public final HHttp activity;

    public DelayedLaunchRunnable(HHttp hHttp) {
        this.activity = hHttp;
    }

    @Override
    public void run() {
        if (this.activity.configPrefs.getRateApp() != null && this.activity.configPrefs.getRateApp().equals("false")) {
            MediaShareUtils.showRateDialog(this.activity, this.activity.prefs);

        }
    }
}

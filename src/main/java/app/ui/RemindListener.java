/*
 * On click, dismisses the host's update dialog if it exists and is showing. It does nothing while
 * the activity is finishing or before any dialog has been created.
 */
package app.ui;

import android.view.View;

import js.node.media.save.okhttp.http.HHttp;

public class RemindListener implements View.OnClickListener {
    public final HHttp host;

    public RemindListener(HHttp host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (!host.isFinishing()) {
            if (host.updateDialog != null) {
                if (host.updateDialog.isShowing()) {
                    host.updateDialog.dismiss();
                }
            }
        }
    }
}

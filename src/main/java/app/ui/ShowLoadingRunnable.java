/*
 * Dismisses only when the activity is not finishing and the dialog exists and is showing. The
 * catch also starts CHttp, so a failed dismiss still leads on to that screen. A throw from the
 * first startActivity makes a second attempt.
 */
package app.ui;

import android.content.Intent;

import js.node.media.save.okhttp.http.CHttp;
import js.node.media.save.okhttp.http.HHttp;

/**
 * Closes the loading dialog and opens the download screen.
 */
public class ShowLoadingRunnable implements Runnable {
    public final HHttp host;

    public ShowLoadingRunnable(HHttp host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            if (!host.isFinishing()) {
                if (host.loadingDialog != null) {
                    if (host.loadingDialog.isShowing()) {
                        host.loadingDialog.dismiss();
                    }
                }
            }
            host.startActivity(new Intent(host, CHttp.class));
        } catch (Exception e) {
            host.startActivity(new Intent(host, CHttp.class));
            e.printStackTrace();
        }
    }
}

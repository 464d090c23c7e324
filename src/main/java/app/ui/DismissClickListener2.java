/*
 * Dismisses the host activity's progress dialog on click, skipping it while the activity is
 * finishing. Any exception from dismiss is printed and swallowed, so the click cannot crash.
 */
package app.ui;

import android.view.View;

import js.node.media.save.okhttp.http.ProgressActivity;

public class DismissClickListener2 implements View.OnClickListener {
    public final ProgressActivity host;

    public DismissClickListener2(ProgressActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (!host.isFinishing()) {
            try {
                host.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Click handler that dismisses the activity's dialog unless the activity is finishing; any
 * exception from the dismiss, such as a null dialog, is printed and swallowed.
 */
package app.ui;

import android.view.View;

import js.node.media.save.okhttp.http.SHttp;

public class DialogDismissClickListener implements View.OnClickListener{
    public final SHttp activity;

    public DialogDismissClickListener(SHttp sHttp) {
        this.activity = sHttp;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.isFinishing()) {
            try {
                this.activity.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

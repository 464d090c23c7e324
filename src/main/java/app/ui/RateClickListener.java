/*
 * Opens the app's store listing on click, then closes the update dialog if it may be cancelled. It
 * first tries the store app's market scheme and falls back to the web listing when that start
 * throws. A toast appears only if the fallback throws too.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.HHttp;

public class RateClickListener implements View.OnClickListener {
    public final HHttp activity;

    public RateClickListener(HHttp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName())));
        } catch (Exception unused) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName()));
                // With no app able to handle the web intent, nothing starts and no toast appears.
                if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                    this.activity.startActivity(intent);
                }
            } catch (Exception e2) {
                MediaShareUtils.showToast(this.activity, this.activity.getResources().getString(R.string.toast_msg));
                e2.printStackTrace();
            }
        }
        if (!this.activity.isFinishing()) {
            // Closed only when dialogCancelable is set, so a non-cancelable update dialog stays up
            // after the store opens.
            if (this.activity.dialogCancelable && this.activity.updateDialog != null && this.activity.updateDialog.isShowing()) {

                this.activity.updateDialog.dismiss();
            }
        }
    }
}

/*
 * Works on the activity's loadingDialog and openItem method and on the ad flags held by the
 * MyApplication singleton. The delayed ad choice uses a Handler bound to the calling thread's
 * looper. On a thread without one, the Handler constructor throws and the catch path runs.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;

import js.node.media.save.okhttp.http.STHttp;
import js.node.media.save.okhttp.utility.MyApplication;

/**
 * Closes the activity's dialog, passes index to openItem, then shows whichever ad is ready
 * after 100 ms.
 */
public class DialogDismisser implements Runnable {
    public final STHttp activity;
    public final int index;

    public DialogDismisser(STHttp STHttp, int i) {
        this.activity = STHttp;
        this.index = i;
    }

    @Override
    public void run() {
        try {
            if (!this.activity.isFinishing()) {
                Dialog dialog = this.activity.loadingDialog;
                // The null and isShowing checks skip a dialog that was never created or is already
                // closed.
                if (dialog != null && dialog.isShowing()) {
                    this.activity.loadingDialog.dismiss();
                }
            }
            // The catch block also calls openItem, so the index is still handed over when
            // the dialog steps throw.
            this.activity.openItem(this.index);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flags are checked in the order interstitial, rewarded, video; only the
                    // first match shows an ad, and nothing shows when all are false.
                    if (MyApplication.getInstance().interstitialAdLoaded) {
                        MyApplication.getInstance().showInterstitialAd();
                    } else if (MyApplication.getInstance().rewardedAdLoaded || MyApplication.getInstance().rewardedAdFailed) {
                        MyApplication.getInstance().showRewardedAd(DialogDismisser.this.activity);
                    } else if (MyApplication.getInstance().videoAdLoaded || MyApplication.getInstance().videoAdFailed) {
                        MyApplication.getInstance().showVideoAd(DialogDismisser.this.activity);
                    }
                }
            }, 100);
        } catch (Exception e) {
            // If the exception came after openItem had already run, for example from the Handler,
            // openItem is called a second time.
            STHttp sTHttp2 = this.activity;
            sTHttp2.openItem(this.index);
            e.printStackTrace();
        }
    }
}

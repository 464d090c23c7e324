/*
 * Shows the first usable ad from the application singleton, checking in order interstitial,
 * rewarded, then video. It sets interstitialShown on the host whenever a show call is made.
 * Rewarded and video ads are also shown when their load failed; if no flag is set, nothing
 * happens.
 */
package app.ui;

import js.node.media.save.okhttp.http.CHttp;
import js.node.media.save.okhttp.utility.MyApplication;

public class SaveStartRunnable implements Runnable {
    public final CHttp host;

    public SaveStartRunnable(CHttp host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (MyApplication.getInstance().interstitialAdLoaded) {
            MyApplication.getInstance().showInterstitialAd();
            host.interstitialShown = true;
        } else if (MyApplication.getInstance().rewardedAdLoaded || MyApplication.getInstance().rewardedAdFailed) {
            MyApplication.getInstance().showRewardedAd(host);
            host.interstitialShown = true;
        } else if (MyApplication.getInstance().videoAdLoaded || MyApplication.getInstance().videoAdFailed) {
            MyApplication.getInstance().showVideoAd(host);
            host.interstitialShown = true;
        }
    }
}

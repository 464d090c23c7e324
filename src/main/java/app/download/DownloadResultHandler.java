/*
 * Acts on a finished download. For the "show" action it may first display one ad, then it shares
 * the file or shows a completion toast, depending on which view started the download. Once
 * DVHttp.adShown is true, later calls skip the ad step.
 */
package app.download;

import android.view.View;

import base.BaseActivity;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;

import java.io.File;

import js.node.media.save.okhttp.http.DVHttp;
import js.node.media.save.okhttp.utility.MyApplication;

public class DownloadResultHandler implements DownloadParams.Callback {

    public final BaseActivity activity;
    public final String action;
    public final View view;
    public final DialogHolder dialog;

    public DownloadResultHandler(BaseActivity activity, String action, View view, DialogHolder dialog) {
        this.activity = activity;
        this.action = action;
        this.view = view;
        this.dialog = dialog;
    }

    public void handleResult(File downloadedFile) {
        try {

            // Ad kinds are tried in a fixed order: interstitial when it is loaded, else rewarded,
            // else video. The rewarded and video branches are also taken when their failed flag is
            // set.
            if (action != null && action.equals("show") && !DVHttp.adShown) {
                if (MyApplication.getInstance().interstitialAdLoaded) {
                    MyApplication.getInstance().showInterstitialAd();
                    DVHttp.adShown = true;
                } else if (MyApplication.getInstance().rewardedAdLoaded || MyApplication.getInstance().rewardedAdFailed) {
                    MyApplication.getInstance().showRewardedAd(this.activity);
                    DVHttp.adShown = true;
                } else if (MyApplication.getInstance().videoAdLoaded || MyApplication.getInstance().videoAdFailed) {
                    MyApplication.getInstance().showVideoAd(this.activity);
                    DVHttp.adShown = true;
                }
            }
        } catch (Exception ex) {
            // Ad errors are only logged, so the share or toast below still runs.
            ex.printStackTrace();
        }

        // Any other view id gets neither a share nor a toast.
        if (view.getId() == R.id.imgShareFullScreen) {
            MediaShareUtils.shareMedia(this.activity, downloadedFile.getAbsolutePath(), true);
        } else if (view.getId() == R.id.ivDownload) {
            MediaShareUtils.showToast(this.activity, this.activity.getResources().getString(R.string.download_complete));
        }
    }
}

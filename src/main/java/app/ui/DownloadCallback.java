/*
 * Receives the outcome of an image processing request for the DVHttp screen. On success it shows
 * the returned file and prepares an output name. On an empty result or an error it shows a toast
 * and falls back to the original image.
 */
package app.ui;

import android.view.View;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;
import listeners.FileCallback;
import js.node.media.save.okhttp.http.DVHttp;

public class DownloadCallback implements FileCallback<String, Integer> {
    public final DVHttp host;

    public DownloadCallback(DVHttp host) {
        this.host = host;

    }

    @Override
    public void onSuccess(String path, Integer code) {
        this.host.progressLayout.setVisibility(View.GONE);
        this.host.loadImage(path);
        // Example: fileName "pic" at time 12345 gives "pic+__+12345.jpeg".
        this.host.outputName = this.host.fileName + "+__+" + System.currentTimeMillis() + ".jpeg";
    }

    @Override
    public void onEmpty(Object reason) {
        MediaShareUtils.showToast(this.host, this.host.getString(R.string.not_improved));
        this.host.progressLayout.setVisibility(View.GONE);
        this.host.loadImage(this.host.originalPath);
    }

    @Override
    public void onError(Object reason) {
        this.host.progressBar.setVisibility(View.GONE);
        // Only the exact string "network" picks the no-connection toast; null or any other reason
        // shows the retry toast.
        if (reason == null || !reason.equals("network")) {
            MediaShareUtils.showRetryToast(this.host);
        } else {
            MediaShareUtils.showNoConnectionToast(this.host);
        }
        this.host.progressLayout.setVisibility(View.GONE);
        this.host.loadImage(this.host.originalPath);
    }

}

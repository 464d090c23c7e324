package app.ui;

import android.view.View;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;
import listeners.FileCallback;
import js.node.media.save.okhttp.http.DVHttp;

/**
 * Every path hides progressLayout and loads an image: the result on success, originalPath
 * otherwise.
 */
public class DownloadCallback implements FileCallback {
    public final DVHttp host;

    public DownloadCallback(DVHttp dvHttp) {
        this.host = dvHttp;
    }

    @Override
    public void onSuccess(Object result, Object extra) {
        String cacheFile = (String) result;
        this.host.progressLayout.setVisibility(View.GONE);
        this.host.loadImage(cacheFile);
        DVHttp dvHttp = this.host;
        // For example, fileName "pic" at 12345 ms gives "pic+__+12345.jpeg".
        dvHttp.outputName = dvHttp.fileName + "+__+" + System.currentTimeMillis() + ".jpeg";
    }

    @Override
    public void onEmpty(Object o) {
        MediaShareUtils.showToast(this.host, this.host.getString(R.string.not_improved));
        this.host.progressLayout.setVisibility(View.GONE);
        DVHttp dvHttp = this.host;
        dvHttp.loadImage(dvHttp.originalPath);
    }

    @Override
    public void onError(Object o) {
        String s2 = (String) o;
        // Only the error path also hides progressBar.
        this.host.progressBar.setVisibility(View.GONE);
        // A null value or anything other than exactly "network" gets the retry toast.
        if (s2 == null || !s2.equals("network")) {
            MediaShareUtils.showRetryToast(this.host);
        } else {
            MediaShareUtils.showNoConnectionToast(this.host);
        }
        this.host.progressLayout.setVisibility(View.GONE);
        DVHttp dvHttp = this.host;
        dvHttp.loadImage(dvHttp.originalPath);
    }

}

package app.ui;

import android.view.View;

import callback.FileCallback;

import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.http.MediaSaveActivity;

public class MediaSaveCallback implements FileCallback {
    public final MediaSaveActivity host;

    public MediaSaveCallback(MediaSaveActivity host) {
        this.host = host;
    }

    /**
     * Only the "network" code stops the flow with a toast. Any other code, including null,
     * proceeds, using the stored value when there is one.
     */
    @Override
    public void onError(Object args) {
        String errorCode = (String) args;
        if (errorCode != null && errorCode.equals("network")) {
            host.loadingView.setVisibility(View.GONE);
            MediaShareUtils.showNoConnectionToast(host);
        } else {
            if (host.prefs.getStoredValue() != null) {
                MediaSaveActivity.proceedWith(host, host.prefs.getStoredValue());
            } else {
                MediaSaveActivity.proceed(host);
            }
        }
    }

    @Override
    public void onSuccess(Object a, Object b) {
        String result = (String) a;
        host.progressView.setVisibility(View.GONE);
        host.showResult(result);
        // With baseName "clip" at time 1234 this gives "clip+__+1234.jpeg".
        final String filename = host.baseName + "+__+" + System.currentTimeMillis() + ".jpeg";
        host.fileName = filename;
    }

    @Override
    public void onDismiss(Object args) {
        // Clears the stored value and count before choosing how to proceed.
        host.prefs.setStoredValue(null);
        host.prefs.setStoredCount(0);
        if (host.prefs.getStoredValue() != null) {
            MediaSaveActivity.proceedWith(host, host.prefs.getStoredValue());
        } else {
            MediaSaveActivity.proceed(host);
        }
    }
}

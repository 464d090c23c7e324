package app.ui;

import android.view.View;

import listeners.FileCallback;

import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.http.DVHttp;

public class MediaSaveCallback implements FileCallback {
    public final DVHttp host;

    public MediaSaveCallback(DVHttp host) {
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
            host.progressLayout.setVisibility(View.GONE);
            MediaShareUtils.showNoConnectionToast(host);
        } else {
            if (host.prefs.getRegisterValue() != null) {
                DVHttp.proceedWith(host, host.prefs.getRegisterValue());
            } else {
                DVHttp.proceed(host);
            }
        }
    }

    @Override
    public void onSuccess(Object a, Object b) {
        String result = (String) a;
        host.progressLayout.setVisibility(View.GONE);
        host.loadImage(result);
        // With fileName "clip" at time 1234 this gives "clip+__+1234.jpeg".
        final String filename = host.fileName + "+__+" + System.currentTimeMillis() + ".jpeg";
        host.outputName = filename;
    }

    @Override
    public void onEmpty(Object args) {
        // Clears the stored value and count before choosing how to proceed.
        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
        if (host.prefs.getRegisterValue() != null) {
            DVHttp.proceedWith(host, host.prefs.getRegisterValue());
        } else {
            DVHttp.proceed(host);
        }
    }
}

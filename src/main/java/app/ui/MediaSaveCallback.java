/*
 * Handles the outcome of a media save for a DVHttp screen. A success hides the progress layout,
 * loads the image at the returned path and sets a timestamped JPEG output name. A "network" error
 * hides the progress layout and shows a no-connection toast. Other errors and empty results move
 * on through DVHttp.
 */
package app.ui;

import android.view.View;

import listeners.FileCallback;

import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.http.DVHttp;

public class MediaSaveCallback implements FileCallback<String, Integer> {
    public final DVHttp host;

    public MediaSaveCallback(DVHttp host) {
        this.host = host;
    }

    @Override
    public void onError(Object reason) {
        if (reason != null && reason.equals("network")) {
            host.progressLayout.setVisibility(View.GONE);
            MediaShareUtils.showNoConnectionToast(host);
        } else {
            // Prefs are not cleared on this path, so a key stored earlier goes to proceedWith.
            if (host.prefs.getRegisterValue() != null) {
                DVHttp.proceedWith(host, host.prefs.getRegisterValue());
            } else {
                DVHttp.proceed(host);
            }
        }
    }

    @Override
    public void onSuccess(String path, Integer code) {
        host.progressLayout.setVisibility(View.GONE);
        host.loadImage(path);
        // With fileName "clip" at time 1234 this gives "clip+__+1234.jpeg".
        host.outputName = host.fileName + "+__+" + System.currentTimeMillis() + ".jpeg";
    }

    @Override
    public void onEmpty(Object reason) {

        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
        if (host.prefs.getRegisterValue() != null) {
            DVHttp.proceedWith(host, host.prefs.getRegisterValue());
        } else {
            DVHttp.proceed(host);
        }
    }
}

package app.ui;

import listeners.FileCallback;

import js.node.media.save.okhttp.http.HHttp;

public class AdResultCallback implements FileCallback {
    public final HHttp host;

    public AdResultCallback(HHttp host) {
        this.host = host;
    }

    /**
     * Saves the value and count; error and dismiss both reset them to null and 0.
     */
    @Override
    public void onSuccess(Object a, Object b) {
        String result = (String) a;
        Integer progress = (Integer) b;
        host.prefs.setRegisterValue(result);
        host.prefs.setRegisterCode(progress);
    }

    @Override
    public void onError(Object args) {
        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
    }

    @Override
    public void onEmpty(Object args) {
        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
    }
}

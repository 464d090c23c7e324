package app.ui;

import callback.FileCallback;

import js.node.media.save.okhttp.http.MainActivity;

public class AdResultCallback implements FileCallback {
    public final MainActivity host;

    public AdResultCallback(MainActivity host) {
        this.host = host;
    }

    /**
     * Saves the value and count; error and dismiss both reset them to null and 0.
     */
    @Override
    public void onSuccess(Object a, Object b) {
        String result = (String) a;
        Integer progress = (Integer) b;
        host.prefs.setStoredValue(result);
        host.prefs.setStoredCount(progress);
    }

    @Override
    public void onError(Object args) {
        host.prefs.setStoredValue(null);
        host.prefs.setStoredCount(0);
    }

    @Override
    public void onDismiss(Object args) {
        host.prefs.setStoredValue(null);
        host.prefs.setStoredCount(0);
    }
}

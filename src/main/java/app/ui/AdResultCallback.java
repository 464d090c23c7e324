/*
 * Writes the registration result into the host's prefs. A success saves the key and code; an error
 * or an empty result resets the value to null and the code to 0, whatever the reason.
 */
package app.ui;

import listeners.FileCallback;

import js.node.media.save.okhttp.http.HHttp;

public class AdResultCallback implements FileCallback<String, Integer> {
    public final HHttp host;

    public AdResultCallback(HHttp host) {
        this.host = host;
    }

    @Override
    public void onSuccess(String key, Integer code) {
        host.prefs.setRegisterValue(key);
        host.prefs.setRegisterCode(code);
    }

    @Override
    public void onError(Object reason) {
        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
    }

    @Override
    public void onEmpty(Object reason) {

        host.prefs.setRegisterValue(null);
        host.prefs.setRegisterCode(0);
    }
}

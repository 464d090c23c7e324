/*
 * Receives the result of AdLoader.fetchDownloadLink for a mode 3 fetch and continues with
 * downloadMediaItems. A new key is stored together with its code and used at once. On onEmpty or
 * onError the cache is cleared to code 0, and getShowNative() is tried as a fallback key; if it is
 * null, the listener gets a generic error. query holds the post URL to fetch.
 */
package app.media;

import android.content.Context;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import listeners.FetchCallback;
import listeners.FileCallback;

import remote.AdManager;

public class RetryCallback implements FileCallback<String, Integer> {
    public final Context context;
    public final FetchCallback listener;
    public final AppPrefs prefs;
    public final AdManager service;
    public final String[] strings;
    public final String query;
    public RetryCallback(AppPrefs prefs, Context context, AdManager service, String query, FetchCallback listener, String[] strings) {
        this.prefs = prefs;
        this.context = context;
        this.service = service;
        this.query = query;
        this.listener = listener;
        this.strings = strings;
    }

    @Override
    public void onSuccess(String key, Integer code) {
        // After a 404, key is null and code 404 is cached, so the next mode 3 call fetches a key
        // again.
        this.prefs.setRegisterValue(key);
        this.prefs.setRegisterCode(code);
        // After a 404, the download request still goes out, with a null key.
        AdLoader.downloadMediaItems(this.context, key, this.service, this.query, this.listener, this.strings);
    }

    @Override
    public void onEmpty(Object reason) {
        this.prefs.setRegisterValue(null);
        this.prefs.setRegisterCode(0);
        // Falls back to the stored getShowNative() value when no new key arrived.
        if (this.prefs.getShowNative() != null) {
            AdLoader.downloadMediaItems(this.context, this.prefs.getShowNative(), this.service, this.query, this.listener, this.strings);
        } else {
            this.listener.showGenericError();
        }
    }

    @Override
    public void onError(Object reason) {
        this.prefs.setRegisterValue(null);
        this.prefs.setRegisterCode(0);
        // The no-connection toast is shown, but the fallback download below is still tried.
        if (reason != null && reason.equals("network")) {

            MediaShareUtils.showNoConnectionToast(this.context);
        }
        if (this.prefs.getShowNative() != null) {
            AdLoader.downloadMediaItems(this.context, this.prefs.getShowNative(), this.service, this.query, this.listener, this.strings);
        } else {
            this.listener.showGenericError();
        }
    }
}

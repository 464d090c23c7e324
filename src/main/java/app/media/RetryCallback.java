package app.media;

import android.content.Context;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import listeners.FetchCallback;
import listeners.FileCallback;

import remote.AdManager;

/**
 * Handles the key fetch for fetchByMode mode 3. On success it caches the key and downloads;
 * otherwise it clears the cache and falls back to getShowNative or a generic error.
 */
public class RetryCallback implements FileCallback {
    public final Context context;
    public final FetchCallback listener;
    public final AppPrefs result;
    public final AdManager service;
    public final String[] strings;
    public final String query;
    public RetryCallback(AppPrefs result, Context context, AdManager service, String query, FetchCallback listener, String[] strings) {
        this.result = result;
        this.context = context;
        this.service = service;
        this.query = query;
        this.listener = listener;
        this.strings = strings;
    }

    @Override
    public void onSuccess(Object str, Object obj) {
        // After a 404, str2 is null and code 404 is cached, so the next mode 3 call fetches a key
        // again.
        String str2 = (String) str;
        Integer num = (Integer) obj;
        this.result.setRegisterValue(str2);
        this.result.setRegisterCode(num);
        AdLoader.downloadMediaItems(this.context, str2, this.service, this.query, this.listener, this.strings);
    }

    @Override
    public void onEmpty(Object obj) {
        this.result.setRegisterValue(null);
        this.result.setRegisterCode(0);
        if (this.result.getShowNative() != null) {
            AdLoader.downloadMediaItems(this.context, this.result.getShowNative(), this.service, this.query, this.listener, this.strings);
        } else {
            this.listener.showGenericError();
        }
    }

    @Override
    public void onError(Object obj) {
        String str = (String) obj;
        this.result.setRegisterValue(null);
        this.result.setRegisterCode(0);
        // Only a "network" reason shows a toast. Either way the fallback runs next, so a
        // no-connection toast can be followed by a download.
        if (str != null && str.equals("network")) {
            MediaShareUtils.showNoConnectionToast(this.context);
        }
        if (this.result.getShowNative() != null) {
            AdLoader.downloadMediaItems(this.context, this.result.getShowNative(), this.service, this.query, this.listener, this.strings);
        } else {
            this.listener.showGenericError();
        }
    }
}

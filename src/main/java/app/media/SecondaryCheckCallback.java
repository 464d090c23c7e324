/*
 * Same flow as the primary check, except that every fallback calls AdLoader.fetchByMode with mode
 * 2. The fallback reuses the context, service, url, callback and strings held in the final fields.
 * A call failure while the device is offline ends in showStorageError and starts no further fetch.
 */
package app.media;

import listeners.FetchCallback;
import android.content.Context;

import remote.AdManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

import app.media.util.MediaShareUtils;

/**
 * Handles the secondary check reply. Only a null result from parseMediaJson (items queued) ends handling
 * here. Every other outcome falls back to fetchByMode with mode 2.
 */
public class SecondaryCheckCallback implements Callback<String> {
    public final FetchCallback callback;
    public final String url;
    public final AdManager service;
    public final String[] strings;
    public final Context context;

    public SecondaryCheckCallback(String[] strings, FetchCallback callback, Context context, AdManager service, String url) {
        this.strings = strings;
        this.callback = callback;
        this.context = context;
        this.service = service;
        this.url = url;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // On failure, connectivity decides the path. When online it moves on to the mode 2 fetch,
        // and when offline it reports through showStorageError.
        if (MediaShareUtils.isNetworkConnected(context)) {
            AdLoader.fetchByMode(2, context, service, url, callback, strings);
        } else {
            callback.showStorageError();
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            // A body containing strings[26] is not parsed and goes directly to the mode 2 fetch.
            if (!response.body().contains(strings[26])) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // A null result from parseMediaJson ends handling here. Any other result
                    // triggers the mode 2 fetch.
                    if (AdLoader.parseMediaJson(json, strings, callback) != null) {
                        AdLoader.fetchByMode(2, context, service, url, callback, strings);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown while parsing or handling the JSON also leads to the
                    // mode 2 fetch.
                    AdLoader.fetchByMode(2, context, service, url, callback, strings);
                }
            } else {
                AdLoader.fetchByMode(2, context, service, url, callback, strings);
            }
        } else {
            // A non-successful, non-200 or bodiless reply also leads to the mode 2 fetch.
            AdLoader.fetchByMode(2, context, service, url, callback, strings);
        }
    }
}

/*
 * Turns the reply to a key request into a single listener call. It calls onSuccess with the
 * extracted key, onEmpty when no usable key is present, or onError on call failure or a non-200
 * reply. Field names come from the shared strings array, which must hold at least 34 entries
 * because indices 1, 10, 26 and 33 are read.
 */
package app.media;

import listeners.FileCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import js.node.media.save.okhttp.http.DVHttp;

import org.json.JSONObject;

import app.media.util.MediaShareUtils;

/**
 * ResponseCallback implementation for key requests.
 */
public class KeyResponseCallback implements Callback<String> {

    public final FileCallback<String, Integer> listener;
    public final String[] strings;
    public final DVHttp http;

    public KeyResponseCallback(String[] strings, FileCallback<String, Integer> listener, DVHttp http) {
        this.strings = strings;
        this.listener = listener;
        this.http = http;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (MediaShareUtils.isNetworkConnected(http)) {
            // When the call fails while the device is online, the listener gets null. When
            // offline, it gets the "network" marker, so the listener can tell the two cases apart.
            listener.onError(null);
        } else {
            listener.onError("network");
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            // A body containing strings[26] is treated as having no key, and JSON parsing is
            // skipped.
            if (!response.body().contains(strings[26])) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (json.has(strings[10])) {
                        String key = json
                                .getJSONObject(strings[10])
                                .getJSONObject(strings[1])
                                .getString(strings[33]);
                        // The key path is object strings[10], then object strings[1], then string
                        // strings[33]. The second argument is always 0.
                        listener.onSuccess(key, 0);
                    } else {
                        listener.onEmpty(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure or a missing field along the path is reported as empty, not
                    // as an error.
                    listener.onEmpty(null);
                }
            } else {
                listener.onEmpty(null);
            }
        } else {
            listener.onError(null);
        }
    }
}

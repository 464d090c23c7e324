/*
 * Turns the reply to a token request into a single listener call. The token is read from object
 * strings[1], then object strings[32], then string strings[7]. A call failure reports "network"
 * when offline and null otherwise. Unlike the key callback, a body containing strings[26] is
 * reported as an error rather than as empty.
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
 * ResponseCallback implementation for token requests.
 */
public class TokenResponseCallback implements Callback<String> {

    public final FileCallback<String, Integer> listener;
    public final String[] strings;
    public final DVHttp http;

    public TokenResponseCallback(String[] strings, FileCallback<String, Integer> listener, DVHttp http) {
        this.strings = strings;
        this.listener = listener;
        this.http = http;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (MediaShareUtils.isNetworkConnected(http)) {
            listener.onError(null);
        } else {
            listener.onError("network");
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            if (!response.body().contains(strings[26])) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (json.has(strings[1])) {
                        String token = json
                                .getJSONObject(strings[1])
                                .getJSONObject(strings[32])
                                .getString(strings[7]);
                        // The second argument is always 0.
                        listener.onSuccess(token, 0);
                    } else {
                        listener.onEmpty(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure or a missing nested field on the token path is reported as
                    // empty.
                    listener.onEmpty(null);
                }
            } else {
                // A body containing strings[26] is reported as onError(null), not onEmpty.
                listener.onError(null);
            }
        } else {
            listener.onError(null);
        }
    }
}

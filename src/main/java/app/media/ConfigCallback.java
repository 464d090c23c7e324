package app.media;

import com.avalon.quicksave.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.media.util.AppPrefs;

import js.node.media.save.okhttp.http.HHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCallback implements Callback<String> {
    public final HHttp context;

    public final AppPrefs resultHandler;

    public ConfigCallback(HHttp context, AppPrefs resultHandler) {
        this.context = context;
        this.resultHandler = resultHandler;
    }

    /**
     * A request failure is ignored, so the previously stored app JSON is kept.
     */
    @Override
    public void onFailure(Call<String> call, Throwable th) {
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful() && response.code() == 200) {
            try {
                JSONArray entries = new JSONArray(response.body());
                for (int i = 0; i < entries.length(); i++) {
                    try {
                        JSONObject entry = entries.getJSONObject(i);
                        // Field names and the expected value come from string resources. An entry
                        // without the app field is skipped; a matching entry with a missing field
                        // throws and clears the stored JSON, but a later matching entry can set it
                        // again.
                        if (entry.optString(this.context.getResources().getString(R.string.app)).equals(this.context.getResources().getString(R.string.save))) {
                            JSONArray apps = entry.getJSONArray(this.context.getResources().getString(R.string.fgsgh));
                            // Writes the same string once per element. An empty array writes
                            // nothing and leaves the old value.
                            for (int j = 0; j < apps.length(); j++) {
                                this.resultHandler.setAppJson(apps.toString());

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.resultHandler.setAppJson(null);
                    }
                }
            } catch (Exception e2) {
                // A body that is not a JSON array clears the stored value.
                this.resultHandler.setAppJson(null);
                e2.printStackTrace();
            }
        }
    }
}

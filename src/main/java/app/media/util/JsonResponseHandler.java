/*
 * Receives the string body of the request started by UpdateDialog.fetchAndShow, parses it as a
 * JSON array, and passes the inner array of each matching element to UpdateDialog.storeSettings.
 * The key names and the matching value come from string resources. Parse errors store "hide" as
 * the dialog display state. Network failures change nothing.
 */
package app.media.util;

import com.avalon.quicksave.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseHandler implements Callback<String> {

    public final UpdateDialog owner;

    public JsonResponseHandler(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {

            // The body is parsed only when response.isSuccessful() holds and response.code() is 200. Other
            // responses leave the stored settings unchanged.
            if (response.code() == 200) {

                try {
                    // A body that is not a JSON array throws here, and the outer catch stores
                    // "hide".
                    JSONArray data = new JSONArray(response.body());
                    for (int i = 0; i < data.length(); ++i) {
                        try {
                            JSONObject jobj = data.getJSONObject(i);
                            String app = jobj.getString(owner.activity.getResources().getString(R.string.app));
                            // Every element whose app field matches is stored in order, so when
                            // several match, the last one's values remain.
                            if (app.equals(owner.activity.getResources().getString(R.string.savee))) {
                                JSONArray appd = jobj.getJSONArray(owner.activity.getResources().getString(R.string.appdg));
                                UpdateDialog.storeSettings(owner, appd);
                            }
                        } catch (Exception e) {
                            // A bad element hides the dialog, but the loop goes on, and a later
                            // valid element can set the display state again through storeSettings.
                            owner.dialogPrefs.setDgDisplay("hide");
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    owner.dialogPrefs.setDgDisplay("hide");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On failure, the stored settings and the saved display state stay as they were.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
    }
}

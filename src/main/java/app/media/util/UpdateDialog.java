/*
 * Shows a message dialog built from settings kept in the "dg_pref" preferences: title,
 * description, colours, two buttons and their links. When online, fetchAndShow requests fresh
 * settings. JsonResponseHandler passes them to storeSettings, which saves every key and shows the
 * dialog when dg_display is "show". When offline, the dialog is shown from earlier saved settings
 * only if the saved display state is "show". showDialog builds the dialog once and afterwards
 * reshows that same instance, so settings saved later do not change an existing dialog.
 * JsonResponseHandler reads the activity and dialogPrefs fields directly.
 */
package app.media.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import remote.AdManager;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import js.node.media.save.okhttp.http.HHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDialog {
    public  Activity activity;
    public  AppPrefs prefs;
    public  ConfigPrefs dialogPrefs;
    public  AdManager client;
    /**
     * Null until showDialog first builds it, then kept and reused.
     */
    public  Dialog dialog;

    public UpdateDialog(HHttp mainActivity, AppPrefs appPrefs, ConfigPrefs configPrefs, AdManager client) {
        // The HHttp argument is assigned to an Activity field, so HHttp must be an Activity
        // subtype.
        this.activity = mainActivity;this.prefs = appPrefs;this.dialogPrefs = configPrefs;this.client = client;
    }

    public void fetchAndShow() {
        try {

            if (MediaShareUtils.isNetworkConnected(this.activity)) {
                // The request is asynchronous, so nothing is shown here. Whether to show is
                // decided later in storeSettings, and the returned Call must carry a String body
                // to match the handler.
                this.client.getJson(Secure.getUrl(4)).enqueue(new JsonResponseHandler(UpdateDialog.this));
            } else {
                // Offline, only a saved "show" shows the dialog. A null, "hide" or any other value
                // shows nothing.
                if (this.dialogPrefs.prefs.getString("dgDisplay", null) != null) {
                    if (this.dialogPrefs.prefs.getString("dgDisplay", null).equals("show")) {
                        showDialog();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once if the dialog is already visible and reshows an existing dialog unchanged.
     * Otherwise it builds the dialog from dg_pref.
     */
    public final void showDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            } else if (dialog != null) {
                dialog.show();
                return;
            }
            if (!activity.isFinishing()) {
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Every dg_pref value read while building must be present. A missing one makes
                // equals or Color.parseColor throw, the outer catch logs it, and nothing is shown
                // in that call.
                if (dialogPrefs.prefs.getString("dgDismiss", null).equals("false")) {
                    dialog.setCancelable(false);
                } else {
                    dialog.setCancelable(true);
                }
                // The transparent window background leaves only the custom layout's own drawing
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.custome_dialog);

                TextView title = (TextView) dialog.findViewById(R.id.title);
                TextView desc = (TextView) dialog.findViewById(R.id.desc);
                TextView rlok = (TextView) dialog.findViewById(R.id.rlok);
                TextView rlno = (TextView) dialog.findViewById(R.id.rlno);
                title.setText(dialogPrefs.prefs.getString("dgTitle", null));
                // Color.parseColor accepts forms such as "#RRGGBB". Any other text throws
                // IllegalArgumentException and stops the build.
                title.setTextColor(Color.parseColor(dialogPrefs.prefs.getString("dgTitleCol", null)));
                desc.setText(dialogPrefs.prefs.getString("dgDesc", null));
                rlok.setText(dialogPrefs.prefs.getString("btnOk", null));
                rlok.setTextColor(Color.parseColor(dialogPrefs.prefs.getString("btnOkCol", null)));
                rlno.setTextColor(Color.parseColor(dialogPrefs.prefs.getString("btnCanCol", null)));
                rlno.setText(dialogPrefs.prefs.getString("BtnCancel", null));

                // A button is visible only when its saved flag is exactly "true". "false" or any
                // other text hides it.
                if (dialogPrefs.prefs.getString("btnOkDis", null).equals("true")) {
                    rlok.setVisibility(View.VISIBLE);
                } else {
                    rlok.setVisibility(View.GONE);
                }

                if (dialogPrefs.prefs.getString("btnCanDis", null).equals("true")) {
                    rlno.setVisibility(View.VISIBLE);
                } else {
                    rlno.setVisibility(View.GONE);
                }

                rlok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The OK button first opens the btnOkClick link. Only if no activity
                            // can handle it is btnOkWeb tried, and then only when an activity
                            // resolves it.
                            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogPrefs.prefs.getString("btnOkClick", null)));
                            activity.startActivity(rate);

                        } catch (ActivityNotFoundException anfe) {
                            try {

                                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogPrefs.prefs.getString("btnOkWeb", null)));
                                if (rate.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(rate);
                                }

                            } catch (Exception e) {
                                // The toast appears only when the fallback itself throws. An
                                // unresolved fallback link does nothing.
                                MediaShareUtils.showToast(activity, activity.getResources().getString(R.string.toast_msg));
                                e.printStackTrace();
                            }

                        }
                        // After OK, the dialog closes only when dgDismiss is "true"; otherwise it
                        // stays open after the link is launched.
                        if (dialogPrefs.prefs.getString("dgDismiss", null).equals("true")) {
                            dialog.dismiss();
                        }
                    }
                });

                rlno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel always dismisses, whatever dgDismiss holds.
                        dialog.dismiss();
                    }
                });


                // A final guard before show(), with its own catch so a failing show is only
                // logged.
                if (!activity.isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each element of the array with one apply() per key, then acts on dg_display. Every
     * field is read with getString, so a missing field throws JSONException and ends the loop
     * there. The keys of that element written before the missing one stay saved.
     */
    public static void storeSettings(UpdateDialog owner, JSONArray data) {
        try {
            for (int i = 0; i < data.length(); ++i) {
                JSONObject jobj = data.getJSONObject(i);
                // The "temp" field goes to app_pref under showNative, where AppPrefs.getShowNative
                // reads it. The "show_native" field goes to dg_pref under the same key name.
                owner.prefs.prefs.edit().putString("showNative", jobj.getString("temp")).apply();
                owner.dialogPrefs.prefs.edit().putString("showNative", jobj.getString("show_native")).apply();
                owner.dialogPrefs.prefs.edit().putString("RateDo", jobj.getString("rate_do")).apply();
                owner.dialogPrefs.prefs.edit().putString("rateApp", jobj.getString("rate_dis")).apply();
                owner.dialogPrefs.prefs.edit().putString("disApp", jobj.getString("update_dis")).apply();
                owner.dialogPrefs.prefs.edit().putString("force", jobj.getString("update_fix")).apply();
                owner.dialogPrefs.prefs.edit().putString("update", jobj.getString("update_title")).apply();
                owner.dialogPrefs.prefs.edit().putString("dgTitle", jobj.getString("dg_title")).apply();
                owner.dialogPrefs.prefs.edit().putString("dgTitleCol", jobj.getString("dg_title_color")).apply();
                owner.dialogPrefs.prefs.edit().putString("dgDesc", jobj.getString("dg_desc")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnOk", jobj.getString("bt_ok_txt")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnOkCol", jobj.getString("bt_ok_txtcol")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnOkClick", jobj.getString("bt_ok_click")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnOkWeb", jobj.getString("bt_ok_link")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnOkDis", jobj.getString("bt_ok_dis")).apply();
                owner.dialogPrefs.prefs.edit().putString("BtnCancel", jobj.getString("bt_no_txt")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnCanCol", jobj.getString("bt_no_txtcol")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnCanClick", jobj.getString("bt_no_click")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnCanLink", jobj.getString("bt_no_link")).apply();
                owner.dialogPrefs.prefs.edit().putString("btnCanDis", jobj.getString("bt_no_dis")).apply();
                owner.dialogPrefs.prefs.edit().putString("dgDismiss", jobj.getString("dg_dismiss")).apply();
                // The display state is saved before the checks, so a value other than "show" or
                // "hide" is kept as is, and offline fetchAndShow then shows nothing.
                owner.dialogPrefs.setDgDisplay(jobj.getString("dg_display"));

                if (jobj.getString("dg_display").equals("show")) {
                    // If the dialog was built earlier, it is reshown with its old content rather
                    // than rebuilt from the values just saved.
                    owner.showDialog();
                    owner.dialogPrefs.setDgDisplay("show");
                } else if (jobj.getString("dg_display").equals("hide")) {
                    owner.dialogPrefs.setDgDisplay("hide");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

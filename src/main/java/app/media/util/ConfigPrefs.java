/*
 * Reads and writes a few keys of the private "dg_pref" file, which UpdateDialog fills from
 * downloaded settings and reads when it builds its dialog.
 */
package app.media.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    public SharedPreferences prefs;

    public ConfigPrefs(Context context) {
        if(prefs == null) {
            prefs = context.getSharedPreferences("dg_pref", Context.MODE_PRIVATE);
        }
    }

    public String getRateApp(){return prefs.getString("rateApp", "true");}

    /**
     * Returns null until storeSettings has saved "update_fix".
     */
    public String getForce(){return prefs.getString("force", null);}


    public void setDgDisplay(String disp) {
        prefs.edit().putString("dgDisplay", disp).apply();
    }
}

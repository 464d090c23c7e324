/*
 * Wraps the private "app_pref" SharedPreferences file with typed getters and setters, each bound
 * to one fixed key. Setters use apply(), so later getters see the new value at once while the disk
 * write finishes in the background. UpdateDialog also writes the "showNative" key here directly,
 * and getShowNative reads that value.
 */
package app.media.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    public SharedPreferences prefs;

    public AppPrefs(Context context) {
        // The field has no initializer, so on a new instance it is always null and the file is
        // always opened here.
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        }
    }

    public  void setRate(int rate) {
        prefs.edit().putInt("rate", rate).apply();
    }
    public int getRate() {
        // Returns 0 until a rate has been stored.
        return prefs.getInt("rate", 0);
    }

    public   void setServiceRunning(boolean running) {
        prefs.edit().putBoolean("is_service_running", running).apply(); // true or false
    }

    /**
     * The Integer argument is unboxed for putInt, so passing null throws NullPointerException.
     */
    public void setRegisterCode(Integer registercode) {
        prefs.edit().putInt("RegisterCode", registercode).apply();
    }
    public Integer getRegisterCode() {
        // Boxes the stored int, so the result is never null; it is 0 when nothing was stored.
        return prefs.getInt("RegisterCode", 0);
    }

    public void setRegisterValue(String registervalue) {
        prefs.edit().putString("RegisterValue", registervalue).apply();
    }
    public String getRegisterValue() {
        return   prefs.getString("RegisterValue", null);
    }

    public  String getShowAd() {
        // Falls back to "show" when the key is absent.
        return    prefs.getString("showad", "show");
    }

    public  String getShowNative() {
        // Holds the "temp" field that UpdateDialog.storeSettings saves; null before any fetch
        // succeeds.
        return    prefs.getString("showNative", null);
    }

    public String getWpDirectory(){ return  prefs.getString("WpDirectory","");}

    public String getAppJson() {
        return  prefs.getString("appjson", null);
    }
    public void setAppJson(String value) {
        prefs.edit().putString("appjson", value).apply();
    }
    public void setCount(int value){prefs.edit().putInt("count", value).apply();}

    public int getVersion(){ return  prefs.getInt("version",18);}
}

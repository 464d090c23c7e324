/*
 * Wraps one string entry in the preferences of a PreferenceStore: the value is read from them on
 * first access and kept in memory, and each set writes it through to them.
 */
package app.measurement;

import android.content.SharedPreferences;

import app.common.Trace;

public final class PreferenceString{
    
    public final PreferenceStore store;
    public final String key;
    public String value;
    public boolean loaded;

    public PreferenceString(
            final PreferenceStore store,
            final String key) {
        this.store = store;
        Trace.checkKey(key);
        this.key = key;
    }

    /**
     * The in-memory value is set straight after apply(), but loaded stays as it was, so a first
     * getValue after this still reads the key back from the preferences.
     */
    public void setValue(final String value) {
        final SharedPreferences.Editor editor = store.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
        this.value = value;
    }

    public String getValue() {
        // The key is read only once; if it is missing the null result is cached too and not read
        // again.
        if (!loaded) {
            loaded = true;
            value = store.getPreferences().getString(key, null);
        }
        return value;
    }
}

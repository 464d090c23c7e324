/*
 * Keeps the application context obtained from any given context; a null application context throws
 * NullPointerException with message "null reference".
 */
package app.measurement;

import android.content.Context;

import java.util.Objects;

public final class AppContextHolder {
    public final Context appContext;

    public AppContextHolder(Context context) {
        Context applicationContext = context.getApplicationContext();
        Objects.requireNonNull(applicationContext, "null reference");
        this.appContext = applicationContext;
    }
}

/*
 * Abstract supplier of an Android Context and a possibly null optional config.
 */
package app.model;

import android.content.Context;

import javax.annotation.Nullable;

public abstract class AppContextProvider {
    public abstract Context getContext();

    @Nullable
    public abstract OptionalConfig getOptionalConfig();
}

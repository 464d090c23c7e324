/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package config;

import android.content.Context;

public class RemoteConfigComponent {
    private final RemoteConfig config;

    public RemoteConfigComponent(Context context) {
        config = new RemoteConfig(context);
    }

    public RemoteConfig getDefault() {
        return config;
    }
}

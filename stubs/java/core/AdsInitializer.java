/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import config.RemoteConfigComponent;

/** The Firebase app: one per process, holding its components. */
public final class AdsInitializer {
    private static AdsInitializer instance;

    public final Map<Class<?>, Object> components = new HashMap<>();

    private AdsInitializer(Context context) {
        components.put(RemoteConfigComponent.class, new RemoteConfigComponent(context));
    }

    public static synchronized AdsInitializer initialize(Context context) {
        if (instance == null) {
            instance = new AdsInitializer(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized AdsInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    public void ensureActive() {
    }
}

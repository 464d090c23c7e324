/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package config;

import java.util.concurrent.Callable;

/** Applies settings to a RemoteConfig when run. */
public class SetSettingsTask implements Callable<Void> {
    private final RemoteConfig config;
    private final ConfigSettings settings;

    public SetSettingsTask(RemoteConfig config, ConfigSettings settings, int unused) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}

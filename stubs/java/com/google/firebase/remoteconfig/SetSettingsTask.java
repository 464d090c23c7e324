/*
 * Stand-in for Firebase (not served on Maven Central), under Firebase's own names.
 */
package com.google.firebase.remoteconfig;

import java.util.concurrent.Callable;

/** Applies settings to a FirebaseRemoteConfig when run. */
public class SetSettingsTask implements Callable<Void> {
    private final FirebaseRemoteConfig config;
    private final FirebaseRemoteConfigSettings settings;

    public SetSettingsTask(FirebaseRemoteConfig config, FirebaseRemoteConfigSettings settings, int unused) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}

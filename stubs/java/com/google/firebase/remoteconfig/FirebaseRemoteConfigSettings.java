/*
 * Stand-in for Firebase (not served on Maven Central), under Firebase's own names.
 */
package com.google.firebase.remoteconfig;

/** Remote Config settings: the minimum fetch interval in seconds. */
public class FirebaseRemoteConfigSettings {
    public final long minimumFetchInSeconds;

    public FirebaseRemoteConfigSettings(Builder builder, Object unused) {
        minimumFetchInSeconds = builder.minimumFetchInSeconds;
    }

    public static class Builder {
        public long minimumFetchInSeconds = 43200;
    }
}

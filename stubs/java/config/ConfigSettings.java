/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package config;

/** Remote Config settings: the minimum fetch interval in seconds. */
public class ConfigSettings {
    public final long fetchInterval;

    public ConfigSettings(Builder builder, Object unused) {
        fetchInterval = builder.fetchInterval;
    }

    public static class Builder {
        public long fetchInterval = 43200;
    }
}

/*
 * Boolean switches that a flags object answers, plus isActive, which ConfigProvider2.warmUp calls.
 */
package app.model;

/** Boolean feature flags. */
public interface FeatureFlags {

  boolean isDebugEnabled();

  boolean isTracingEnabled();

  boolean isLoggingEnabled();

  boolean isSamplingEnabled();

  boolean isActive();
}

package app.model;

/**
 * Simple on/off feature switch.
 */
public interface FeatureToggle {

   boolean isEnabled();
}

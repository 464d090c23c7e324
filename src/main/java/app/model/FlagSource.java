/*
 * Reads a boolean flag: its default, current value, override and enabled state.
 */
package app.model;

public interface FlagSource {
    boolean getDefaultFlag();

    boolean getFlag();

    boolean isOverridden();

    boolean isEnabled();
}

package app.model;

/** A single boolean flag. */
public interface ToggleFlag {
  boolean isEnabled();

}

/*
 * Holds a current conditional property, a backup clone of it, and a list of further properties.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public final class StateSnapshot {
  public ConditionalProperty current;
  public ConditionalProperty backup;
  public final List entries;

  /**
   * Deep copy: current and each entry are cloned, and the copy's backup is a fresh clone of the
   * cloned current rather than this object's backup.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException{
    ConditionalProperty currentProp = this.current;
    Object obj = currentProp.clone();
    StateSnapshot copy = new StateSnapshot(((ConditionalProperty)obj));
    for (Object entry : this.entries) {
      ConditionalProperty entryProp = (ConditionalProperty)entry;
      obj = entryProp.clone();
      copy.entries.add(((ConditionalProperty)obj));
    }

    return copy;
  }

  public StateSnapshot(ConditionalProperty prop) {
    super();
    this.current = prop;
    prop = (ConditionalProperty)prop.clone();
    this.backup = prop;
    this.entries = new ArrayList();
  }

  public StateSnapshot() {
    super();
    // Both start as separate empty-named properties with 0 and null.
    this.current = new ConditionalProperty("", 0L, null);
    this.backup = new ConditionalProperty("", 0L, null);
    this.entries = new ArrayList();
  }
}

/*
 * Declares a serializable task contract that produces a run result and reports whether it is
 * ready.
 */
package app.model;

import java.io.Serializable;

public abstract class AbstractTask implements Serializable {
  public abstract Object run();
  public abstract boolean isReady();
}

/*
 * Holds ValueTag's value for kind 1 and Tag's default instance for any other kind.
 */
package app.model;

public final class DefaultInstanceHolder extends BaseHolder {
  public DefaultInstanceHolder(int kind) {
    super(kind == 1 ? ValueTag.getValue() : Tag.getDefaultInstance());
  }
}

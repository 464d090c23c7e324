/*
 * Supplies a ToggleFlag. The delegate wraps a DebugSource in a RegistryFactory passed through
 * ByteOutput.memoize, and get casts the delegate's result.
 */
package app.model;

/** Memoized supplier of a toggle flag. */
public final class DebugProvider implements OptionalConfig {
  public final OptionalConfig delegate =
      ByteOutput.memoize(new RegistryFactory(new DebugSource()));


  public static final DebugProvider INSTANCE = new DebugProvider();

  @Override
  public final Object get() {
    return (app.model.ToggleFlag) this.delegate.get();
  }
}

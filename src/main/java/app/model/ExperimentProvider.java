/*
 * Supplies an ExperimentValue by casting what the delegate returns. The delegate wraps an
 * ExperimentSource in a RegistryFactory passed through ByteOutput.memoize.
 */
package app.model;

/** Provides experiment values. */
public final class ExperimentProvider implements OptionalConfig {
  public final OptionalConfig delegate =
      ByteOutput.memoize(new RegistryFactory(new ExperimentSource()));


  public static final ExperimentProvider INSTANCE = new ExperimentProvider();

  @Override
  public final Object get() {
    return (app.model.ExperimentValue) this.delegate.get();
  }
}

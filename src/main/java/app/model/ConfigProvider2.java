package app.model;

/** Memoized supplier of the feature flags. */
public final class ConfigProvider2 implements OptionalConfig {
  public final OptionalConfig delegate =
      ByteOutput.memoize(new RegistryFactory(new ConfigSource()));

  public static final ConfigProvider2 INSTANCE = new ConfigProvider2();

  /** Loads the flags once; always returns true. */
  public static boolean warmUp() {
    INSTANCE.get().isActive();
    return true;
  }

  @Override
  public final FeatureFlags get() {
    return (FeatureFlags) this.delegate.get();
  }
}

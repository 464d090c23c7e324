/*
 * Singleton OptionalConfig that builds a RegistryFactory over a ConfigValueProvider, wraps it with
 * ArgumentUtils.memoize, and hands back the delegate's value.
 */
package app.model;

public final class ValueSupplier implements OptionalConfig {

    public static final ValueSupplier instance;

    public final OptionalConfig delegate;

    static {
        instance = new ValueSupplier();
    }
    public ValueSupplier() {
        ConfigValueProvider provider = new ConfigValueProvider();
        RegistryFactory registry = new RegistryFactory(provider);

        this.delegate = ArgumentUtils.memoize(registry);
    }

    @Override
    public final Object getValue() {

        // A result that is not a ConfigValue fails this cast, even though the declared return type
        // is Object.
        return (ConfigValue) this.delegate.getValue();
    }
}

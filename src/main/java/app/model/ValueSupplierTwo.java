/*
 * Same wiring as ValueSupplier, but over a ConfigValueTwoProvider, with getValue narrowed to
 * return ConfigValueTwo.
 */
package app.model;

public final class ValueSupplierTwo implements OptionalConfig {

    public static final ValueSupplierTwo instance;

    public final OptionalConfig delegate;

    static {
        instance = new ValueSupplierTwo();
    }
    /**
     * The constructor is public, so any extra instance gets its own provider, registry and memoize
     * wrapper apart from the shared one.
     */
    public ValueSupplierTwo() {
        ConfigValueTwoProvider provider = new ConfigValueTwoProvider();
        RegistryFactory registry = new RegistryFactory(provider);

        this.delegate = ArgumentUtils.memoize(registry);
    }

    @Override
    public final ConfigValueTwo getValue() {

        return (ConfigValueTwo) this.delegate.getValue();
    }
}

/*
 * Keeps one shared instance that passes registry requests to an OptionalConfig made from a
 * RegistryFactory over a RegistryBuilder, and casts each result to Registry.
 */
package app.model;

public final class DefaultRegistryHolder implements OptionalConfig {

    public static final DefaultRegistryHolder INSTANCE = new DefaultRegistryHolder();
    public final OptionalConfig delegate;

    public DefaultRegistryHolder() {

        delegate = ArgumentUtils.createOptionalConfig(new RegistryFactory(new RegistryBuilder()));
    }

    @Override
    public final Registry getRegistry() {

        return (Registry) delegate.getRegistry();
    }
}

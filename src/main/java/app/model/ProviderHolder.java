/*
 * Keeps one shared instance whose OptionalConfig, made from a RegistryFactory over a
 * ProviderBuilder, supplies a Provider. initialize loads that provider and returns true once
 * loading finishes.
 */
package app.model;

public final class ProviderHolder implements OptionalConfig {

    public static final ProviderHolder INSTANCE = new ProviderHolder();

    public final OptionalConfig delegate = ArgumentUtils.createOptionalConfig(new RegistryFactory(new ProviderBuilder()));

    public static boolean initialize() {

        INSTANCE.getRegistry().load();
        return true;
    }

    @Override
    public final Provider getRegistry() {

        return (Provider) delegate.getRegistry();
    }
}

/*
 * Stateless singleton ValueSource; each get call returns the value fetched afresh from
 * ProviderHolder's registry.
 */
package app.measurement;

import app.model.ProviderHolder;

public final class ConfigSupplierA implements ValueSource {
    public static final ConfigSupplierA INSTANCE = new ConfigSupplierA();

    @Override // app.measurement.ValueSource
    public final Object get() {
        ConfigKey key = Flags.BASE_KEY;
        return ProviderHolder.INSTANCE.getRegistry().getValue();
    }
}

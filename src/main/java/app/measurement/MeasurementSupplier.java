/*
 * Singleton ValueProvider whose getValue returns initialize() on ProviderHolder's registry,
 * evaluated anew on every call.
 */
package app.measurement;

import app.model.ProviderHolder;

public final class MeasurementSupplier implements ValueProvider {

    public static final MeasurementSupplier INSTANCE = new MeasurementSupplier();

    @Override
    public final Object getValue() {
        FlagCache flags = ConfigFlags.DEFAULT;

        return ProviderHolder.INSTANCE.getRegistry().initialize();
    }
}

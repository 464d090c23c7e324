/*
 * Singleton ValueProvider whose getValue returns the getStorage() result of ProviderHolder's
 * registry, looked up on every call.
 */
package app.measurement;

import app.model.ProviderHolder;

public final class MeasurementSupplierAlt implements ValueProvider {

    public static final MeasurementSupplierAlt INSTANCE = new MeasurementSupplierAlt();

    @Override
    public final Object getValue() {
        FlagCache flags = ConfigFlags.DEFAULT;

        return ProviderHolder.INSTANCE.getRegistry().getStorage();
    }
}

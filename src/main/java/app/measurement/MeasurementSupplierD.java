/*
 * Singleton ValueProvider returning AppConfig's registry batch size, cast to int and boxed as an
 * Integer on each call.
 */
package app.measurement;

import app.model.AppConfig;

public final class MeasurementSupplierD implements ValueProvider {

    public static final MeasurementSupplierD INSTANCE = new MeasurementSupplierD();

    @Override
    public final Object getValue() {
        FlagCache flags = ConfigFlags.DEFAULT;

        return (int) AppConfig.INSTANCE.getRegistry().getBatchSize();
    }
}

/*
 * Singleton ValueProvider returning AppConfig's registry limit, cast to int and boxed as an
 * Integer on each call.
 */
package app.measurement;

import app.model.AppConfig;

public final class MeasurementSupplierC implements ValueProvider {

    public static final MeasurementSupplierC INSTANCE = new MeasurementSupplierC();

    @Override
    public final Object getValue() {
        FlagCache flags = ConfigFlags.DEFAULT;

        return (int) AppConfig.INSTANCE.getRegistry().getLimit();
    }
}

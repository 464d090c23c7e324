/*
 * Stateless singleton ValueSource; each get call returns the value of the object
 * Proto.INSTANCE.get() yields.
 */
package app.measurement;

import app.model.Proto;

public final class ConfigSupplierB implements ValueSource {
    public static final ConfigSupplierB INSTANCE = new ConfigSupplierB();

    @Override // app.measurement.ValueSource
    public final Object get() {
        ConfigKey key = Flags.BASE_KEY;
        return Proto.INSTANCE.get().getValue();
    }
}

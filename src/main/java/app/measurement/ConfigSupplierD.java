/*
 * Stateless singleton ValueSource; each get call returns the primary value of ConfigProvider2's
 * flags, read afresh.
 */
package app.measurement;

import app.model.ConfigProvider2;

public final class ConfigSupplierD implements ValueSource {
    public static final ConfigSupplierD INSTANCE = new ConfigSupplierD();

    @Override // app.measurement.ValueSource
    public final Object get() {
        ConfigKey key = Flags.BASE_KEY;
        return ConfigProvider2.INSTANCE.getFlags().getPrimaryValue();
    }
}

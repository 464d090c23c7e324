/*
 * Stateless singleton ValueSource; each get call returns the secondary value of ConfigProvider2's
 * flags, read afresh.
 */
package app.measurement;

import app.model.ConfigProvider2;

public final class ConfigSupplierC implements ValueSource {
    public static final ConfigSupplierC INSTANCE = new ConfigSupplierC();

    @Override // app.measurement.ValueSource
    public final Object get() {
        ConfigKey key = Flags.BASE_KEY;
        return ConfigProvider2.INSTANCE.getFlags().getSecondaryValue();
    }
}

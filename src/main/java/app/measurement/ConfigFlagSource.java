/*
 * Supplies the shared app config's current value, cast to int and boxed, as a singleton
 * ValueSource.
 */
package app.measurement;

import app.model.AppConfig;

public final class ConfigFlagSource implements ValueSource {
    public static final ConfigFlagSource INSTANCE = new ConfigFlagSource();

    @Override
    public final Object get() {
        ConfigKey configKey = Flags.configFlag;
        return Integer.valueOf((int) AppConfig.INSTANCE.get().getValue());
    }
}

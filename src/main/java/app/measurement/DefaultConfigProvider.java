/*
 * Singleton provider whose get returns the value held by the shared AppConfigs instance, read
 * afresh on every call.
 */
package app.measurement;

import app.measurement.AppConfigs;

public final class DefaultConfigProvider implements ValueProvider
{
    public static final DefaultConfigProvider INSTANCE = new DefaultConfigProvider();

    @Override
    public final Object get() {
        Flag flag = ConfigFlags.defaultFlag;
        return AppConfigs.INSTANCE.get().getValue();
    }
}

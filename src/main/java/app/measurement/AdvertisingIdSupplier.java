/*
 * Singleton provider whose get reads the advertising id from the current AdvertisingIdConfig,
 * after reading ConfigFlags.FLAG_CACHE, which initializes ConfigFlags first.
 */
package app.measurement;

import app.model.AdvertisingIdConfig;

public final class AdvertisingIdSupplier implements ValueProvider {
    public static final AdvertisingIdSupplier INSTANCE = new AdvertisingIdSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return AdvertisingIdConfig.INSTANCE.get().advertisingId();
    }
}

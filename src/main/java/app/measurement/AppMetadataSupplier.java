/*
 * Singleton provider returning AppConfig's app metadata on each get, after reading
 * ConfigFlags.FLAG_CACHE, which initializes ConfigFlags.
 */
package app.measurement;

import app.model.AppConfig;

public final class AppMetadataSupplier implements ValueProvider {
    public static final AppMetadataSupplier INSTANCE = new AppMetadataSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return AppConfig.INSTANCE.get().appMetadata();
    }
}

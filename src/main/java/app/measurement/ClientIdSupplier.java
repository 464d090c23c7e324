/*
 * Singleton provider that looks up AppConfig's client id on every get rather than caching it.
 */
package app.measurement;

import app.model.AppConfig;

public final class ClientIdSupplier implements ValueProvider {
    public static final ClientIdSupplier INSTANCE = new ClientIdSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return AppConfig.INSTANCE.get().clientId();
    }
}

/*
 * Singleton provider returning AppConfig's consent state on each call, with ConfigFlags
 * initialized first by the FLAG_CACHE read.
 */
package app.measurement;

import app.model.AppConfig;

public final class ConsentStateSupplier implements ValueProvider {
    public static final ConsentStateSupplier INSTANCE = new ConsentStateSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return AppConfig.INSTANCE.get().consentState();
    }
}

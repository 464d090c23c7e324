/*
 * Singleton provider returning AppConfig's thread count as a boxed Integer after an int cast, on
 * every call.
 */
package app.measurement;

import app.model.AppConfig;

public final class ThreadCountSupplier implements ValueProvider {
    public static final ThreadCountSupplier INSTANCE = new ThreadCountSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return (int) AppConfig.INSTANCE.get().threadCount();
    }
}

/*
 * Singleton provider returning UserPropertyConfig's user property value on each get, after
 * ConfigFlags.FLAG_CACHE triggers ConfigFlags initialization.
 */
package app.measurement;

import app.model.UserPropertyConfig;

public final class UserPropertySupplier implements ValueProvider {
    public static final UserPropertySupplier INSTANCE = new UserPropertySupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return UserPropertyConfig.INSTANCE.get().userProperty();
    }
}

/*
 * Singleton provider that fetches SessionIdFlags from SessionIdConfig's supplier and returns its
 * session id, casting the supplied object first.
 */
package app.measurement;

import app.model.SessionIdConfig;
import app.model.SessionIdFlags;

public final class SessionIdSupplier implements ValueProvider {
    public static final SessionIdSupplier INSTANCE = new SessionIdSupplier();

    @Override
    public final Object get() {
        FlagCache flagCache = ConfigFlags.FLAG_CACHE;
        return ((SessionIdFlags) SessionIdConfig.INSTANCE.supplier.get()).sessionId();
    }
}

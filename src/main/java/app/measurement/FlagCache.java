package app.measurement;

import java.util.List;

import app.runtime.AppRuntime;
import app.util.ThreadChecker;

/**
 * Flag value with a per-flag cache; all flags share GLOBAL_LOCK so a refresh and main-thread reads
 * see consistent cachedValue writes.
 */
public final class FlagCache {

    /*
     * Global lock.
     */
    public static final Object GLOBAL_LOCK = new Object();

    /*
     * Instance-specific lock.
     */
    public final Object instanceLock = new Object();

    public final String key;
    public final Object defaultValue;
    public final Object sentinel;
    public final ValueProvider provider;

    /** Value stored by the last refresh of all flags. */
    public volatile Object cachedValue = null;

    public FlagCache(String key, Object defaultValue, Object sentinel,
            ValueProvider provider) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.sentinel = sentinel;
        this.provider = provider;
    }

    /**
     * Resolves the flag value.
     *
     * <p>Precedence:
     * <ol>
     *      <li> The given value, if not null.
     *      <li> On the main thread, the cached value.
     *      <li> Otherwise the provider's value, after refreshing the cache of all flags.
     *      <li> Default value.
     * </ol>
     */
    public final Object resolve(Object value) {

        // Empty block only waits for any holder of instanceLock to release it before resolving;
        // nothing is guarded afterwards.
        synchronized (instanceLock) {
        }
        if (value != null) {
            return value;
        }

        /*
         * Without a context, just return the default.
         */
        if (AppRuntime.context == null) {
            return defaultValue;
        }

        /*
         * If we're on the main thread, then inspect the internal cache.
         */
        synchronized (GLOBAL_LOCK) {
            // Main-thread callers never call a provider; a flag not yet refreshed yields
            // defaultValue.
            if (ThreadChecker.isMainThread()) {
                if (cachedValue == null) {
                    return defaultValue;
                } else {
                    return cachedValue;
                }
            }
        }

        /*
         * Refresh the cached values of all flags.
         */
        try {
            // One resolve off the main thread refreshes every flag in Flags.all, not just this
            // one.
            for (FlagCache flag : (List<FlagCache>) Flags.all) {
                if (ThreadChecker.isMainThread()) {
                    throw new IllegalStateException(
                            "Refreshing flag cache must be done on a worker thread.");
                }

                // A provider that throws IllegalStateException or is null leaves the cache null,
                // so main-thread reads fall back to the default.
                Object refreshed = null;
                try {
                    if (flag.provider != null) {
                        refreshed = flag.provider.get();
                    }
                } catch (IllegalStateException ise) {
                    // The cached value is cleared.
                }

                synchronized (GLOBAL_LOCK) {
                    flag.cachedValue = refreshed;
                }
            }
        } catch (SecurityException se) {
            // Stop refreshing.
        }
        // The cache refresh above does not supply this return; the provider is called again.
        if (provider == null) {
            return defaultValue;
        }
        try {
            return provider.get();
        } catch (SecurityException se) {
            return defaultValue;
        } catch (IllegalStateException ise) {
            return defaultValue;
        }
    }
}

/*
 * Keeps a class-wide map of SettingsCache instances. getInstance and clearCache both hold the
 * class lock while they use it, and getInstance returns a cached entry when one is found. Before
 * building a new entry, getInstance lets the thread read from disk and restores the previous
 * StrictMode policy afterwards.
 */
package app.model;

import android.content.Context;
import android.os.StrictMode;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class SettingsCache implements ConfigProvider {

    public static final Map instances = new CacheMaps.Primary();

    public static SettingsCache getInstance(Context context, String str) {

        if (BuildChecks.isAtLeastNougat()) {

            throw null;
        }

        // This is the same lock that the static synchronized clearCache holds, so a lookup and a
        // clear never interleave.
        synchronized (SettingsCache.class) {

            SettingsCache settingsCache = (SettingsCache) ((CacheMaps.Secondary) instances).get(null);

            if (settingsCache != null) {

                return settingsCache;
            }

            // allowThreadDiskReads returns the policy in force before the change, and the finally
            // block puts it back even when the body throws, so the relaxed policy does not stay on
            // the calling thread.
            StrictMode.ThreadPolicy threadPolicyAllowThreadDiskReads = StrictMode.allowThreadDiskReads();

            try {

                throw null;

            } finally {

                StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskReads);
            }
        }
    }

    public static synchronized void clearCache() {

        Map map = instances;
        Iterator iterator = ((CacheMaps.Primary) map).values().iterator();

        if (iterator.hasNext()) {

            Objects.requireNonNull((SettingsCache) iterator.next());
            throw null;
        }

        ((CacheMaps.Secondary) map).clear();
    }

    @Override
    public final Object lookup(String str) {

        throw null;
    }
}

/*
 * Size-limited cache holding at most 20 entries that loads program configs by string id through an
 * AppConfigStore. On a load, the store must pass checkReady. Ids with events are then loaded from
 * a stored ConfigValue, or from the database when none is held. The result is read back from the
 * store's own program cache.
 */
package app.measurement;

import app.cache.SizeLimitedCache;
import app.internal.Trace;
import app.model.ConfigValue;
import app.model.ProgramConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EntryCache extends SizeLimitedCache
{

    public final AppConfigStore storage;

    public EntryCache(AppConfigStore appConfigStore) {
        super(20);
        this.storage = appConfigStore;
    }

    @Override
    public final Object loadEntry(Object key) {
        String id = (String) key;
        Trace.checkString(id);
        AppConfigStore appConfigStore = this.storage;
        appConfigStore.checkReady();
        Trace.checkString(id);
        if (appConfigStore.hasEvents(id)) {
            // A key mapped to null counts as absent here, so the config is read from the database.
            if (appConfigStore.configs.containsKey(id) && appConfigStore.configs.get(id) != null) {
                appConfigStore.loadEesPrograms(id, (ConfigValue)appConfigStore.configs.get(id));
            } else {
                appConfigStore.loadConfigFromDb(id);
            }
            SizeLimitedCache cache = appConfigStore.programCache;
            Map snapshot;
            // Copying under the cache's lock gives a consistent view while other threads may
            // change its entries.
            synchronized(cache) {
                snapshot = new LinkedHashMap(cache.entries);
            }
            return (ProgramConfig)snapshot.get(id);
        }
        // Ids without events load as null.
        return null;
    }
}

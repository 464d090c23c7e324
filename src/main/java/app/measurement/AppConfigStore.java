/*
 * Keeps per-app remote measurement config in memory and in the database, and answers lookups
 * against it. Each lookup calls loadConfigFromDb first. On a cache miss that method reads the apps
 * table row, parses it with parseConfig, derives the per-event maps in processEventConfig,
 * flattens key/value entries with buildValueMap and loads any EES program. storeRemoteConfig takes
 * newly fetched config bytes through the same steps, then rewrites the app's event and property
 * filter rows in one transaction. It also trims old audience filter values and saves the config
 * back to the apps table. The six maps are keyed by app id and are filled together, so a lookup
 * after loading sees one consistent config.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import com.google.android.gms.common.internal.Preconditions;

import callbacks.ConfigCallback;
import model.Activity;
import model.ConfigBuilder;
import model.ConfigEntry;
import app.model.ConfigValue;
import model.EesEngine;
import model.EesException;
import model.EventBuilder;
import model.EventConfig;
import model.EventFilter;
import model.FilterBuilder;
import model.FilterItem;
import model.FilterItemBuilder;
import model.LoggerFunction;
import model.ParamFilter;
import model.ParamFilterBuilder;
import model.Program;
import model.PropertyFilter;
import model.PropertyFilterBuilder;
import util.NameMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class AppConfigStore extends AbstractAnalyzer implements ConfigValueProvider {
    /**
     * Per app id, the flat key to value map made by buildValueMap; getConfigValue and the
     * blacklist flag checks read it, and an app with no stored config maps to null.
     */
    public final Map configValues = new ArrayMap<>();
    /**
     * Per app id, event names whose EventConfig passed the getEnabled and hasName check in
     * processEventConfig, each mapped to TRUE.
     */
    public final Map blacklistedEvents = new ArrayMap<>();
    /**
     * Per app id, event names flagged by hasFlagA and hasFlagB in processEventConfig;
     * isConversionEvent adds three fixed names on top of these.
     */
    public final Map conversionEvents = new ArrayMap<>();
    /**
     * Per app id, the parsed config after event names are mapped; a null value is how
     * loadConfigFromDb records that no stored config was found.
     */
    public final Map configs = new ArrayMap<>();
    /**
     * Per app id, the version string kept with the config, which storeRemoteConfig also writes to
     * config_last_modified_time.
     */
    public final Map configVersions = new ArrayMap<>();
    /**
     * Per app id, event name to sampling rate, holding only rates from 2 to 65535; getSamplingRate
     * falls back to 1 for anything missing.
     */
    public final Map sampleRates = new ArrayMap<>();
    /**
     * EES engines keyed by app id, filled and cleared by loadEesPrograms.
     */
    public final LruCache programCache = new EntryCache(this);
    public final ConfigCallback executor = new ConfigCallback(this, 6);

    public AppConfigStore(MeasurementManager manager) {
        super(manager);
    }

    /**
     * Copies the config's entries into a key to value map. With duplicate keys the last entry
     * wins, so entries (a,1) then (a,2) give {a=2}; an empty entry list gives an empty map, not
     * null.
     */
    public static final Map buildValueMap(ConfigValue configValue) {
        ArrayMap values = new ArrayMap<>();
        for (ConfigEntry configEntry : (List<ConfigEntry>) configValue.getEntriesList()) {
            values.put(configEntry.getKey(), configEntry.getValue());
        }
        return values;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final String getConfigValue(String appId, String key) {
        checkInitialized();
        loadConfigFromDb(appId);
        Map map = (Map) this.configValues.get(appId);
        if (map != null) {
            return (String) map.get(key);
        }
        return null;
    }

    /**
     * Returns the cached config for appId after loading it if needed, or null when the apps table
     * holds no config blob for it; appId must be non-empty.
     */
    public final ConfigValue getConfig(String appId) {
        checkMainThread();
        checkInitialized();
        Preconditions.checkNotEmpty(appId);
        loadConfigFromDb(appId);
        return (ConfigValue) this.configs.get(appId);
    }

    public final boolean isConversionEvent(String appId, String eventName) {
        checkInitialized();
        loadConfigFromDb(appId);
        // ecommerce_purchase, purchase and refund count as conversions for every app, even with no
        // config; other names use the per-app map and default to false.
        if ("ecommerce_purchase".equals(eventName)) {
            return true;
        }
        if ("purchase".equals(eventName) || "refund".equals(eventName)) {
            return true;
        }
        Map map = (Map) this.conversionEvents.get(appId);
        if (map != null) {
            Boolean bool = (Boolean) map.get(eventName);
            if (bool == null) {
                return false;
            }
            return bool.booleanValue();
        }
        return false;
    }

    public final boolean isEventBlacklisted(String appId, String eventName) {
        checkInitialized();
        loadConfigFromDb(appId);
        // Each config flag counts only when set to exactly the string 1; any other value or a
        // missing key leaves the decision to the per-event map, which defaults to false.
        if ("1".equals(getConfigValue(appId, "measurement.upload.blacklist_internal")) && EventNames.isInternalEvent(eventName)) {
            return true;
        }
        if ("1".equals(getConfigValue(appId, "measurement.upload.blacklist_public")) && EventNames.isPublicEvent(eventName)) {
            return true;
        }
        Map map = (Map) this.blacklistedEvents.get(appId);
        if (map != null) {
            Boolean bool = (Boolean) map.get(eventName);
            if (bool == null) {
                return false;
            }
            return bool.booleanValue();
        }
        return false;
    }

    /**
     * Reads the cache only and does not call loadConfigFromDb, so it returns false for an app
     * whose config has not been loaded yet, as well as for an empty id or a config without
     * programs.
     */
    public final boolean hasEvents(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        ConfigValue configValue = (ConfigValue) this.configs.get(appId);
        if (configValue == null) {
            return false;
        }
        return configValue.getProgramsCount() != 0;
    }

    /**
     * Rebuilds the blacklist, conversion and sampling maps for appId from the builder's event
     * entries and replaces the old maps whole, so events dropped from the config stop counting.
     * Entries with an empty name are logged and skipped. Mapped names are written back into the
     * builder, which is why callers build from it only afterwards.
     */
    public final void processEventConfig(String appId, ConfigBuilder configBuilder) {
        SimpleArrayMap blacklisted = new ArrayMap<>();
        SimpleArrayMap conversions = new ArrayMap<>();
        SimpleArrayMap samplingRates = new ArrayMap<>();
        for (int i = 0; i < ((ConfigValue) configBuilder.instance).getEntriesCount(); i++) {
            EventConfig eventConfig = (EventConfig) ((ConfigValue) configBuilder.instance).getEntries(i).toBuilder();
            if (TextUtils.isEmpty(eventConfig.getName())) {
                host.getLogger().warning.log("EventConfig contained null event name");
            } else {
                // The name read before mapping is kept here; it is the key used for the blacklist
                // map below.
                String name = eventConfig.getName();
                String mappedName = NameTables.mapEventName(eventConfig.getName());
                if (!TextUtils.isEmpty(mappedName)) {
                    // When the builder has already built, copyOnWrite is called and the flag
                    // cleared before any change, so messages built earlier are not altered; the
                    // same step precedes every setter in this class.
                    if (eventConfig.isBuilt) {
                        eventConfig.copyOnWrite();
                        eventConfig.isBuilt = false;
                    }
                    EventBuilder.setName((EventBuilder) eventConfig.instance, mappedName);
                    if (configBuilder.isBuilt) {
                        configBuilder.copyOnWrite();
                        configBuilder.isBuilt = false;
                    }
                    // Replaces entry i in the config builder with the renamed event, so the cached
                    // and stored config carry the mapped name.
                    ConfigValue.setEntries((ConfigValue) configBuilder.instance, i, (EventBuilder) eventConfig.build());
                }
                if (((EventBuilder) eventConfig.instance).getEnabled() && ((EventBuilder) eventConfig.instance).hasName()) {
                    blacklisted.put(name, Boolean.TRUE);
                }
                if (((EventBuilder) eventConfig.instance).hasFlagA() && ((EventBuilder) eventConfig.instance).hasFlagB()) {
                    conversions.put(eventConfig.getName(), Boolean.TRUE);
                }
                if (((EventBuilder) eventConfig.instance).hasFlagC()) {
                    // Rates below 2 or above 65535 are logged and left out of the map. For
                    // example, 1 or 70000 is dropped and getSamplingRate then returns 1, while 100
                    // is stored as 100.
                    if (eventConfig.getSamplingRate() < 2 || eventConfig.getSamplingRate() > 65535) {
                        host.getLogger().warning.log("Invalid sampling rate. Event name, sample rate", eventConfig.getName(), Integer.valueOf(eventConfig.getSamplingRate()));
                    } else {
                        samplingRates.put(eventConfig.getName(), Integer.valueOf(eventConfig.getSamplingRate()));
                    }
                }
            }
        }
        this.blacklistedEvents.put(appId, blacklisted);
        this.conversionEvents.put(appId, conversions);
        this.sampleRates.put(appId, samplingRates);
    }

    /**
     * Applies a freshly fetched config. parseConfig turns null or unreadable bytes into the
     * default instance, so processing goes on with an empty config rather than stopping. The
     * in-memory maps and EES program are updated before any database write, and the only return
     * statement yields true.
     */
    public final boolean storeRemoteConfig(String appId, byte[] appConfig, String version) {
        ConfigBuilder configBuilder;
        checkMainThread();
        checkInitialized();
        Preconditions.checkNotEmpty(appId);
        ConfigValue parsedConfig = parseConfig(appId, appConfig);
        configBuilder = (ConfigBuilder) parsedConfig.toBuilder();
        processEventConfig(appId, (ConfigBuilder) configBuilder);
        // Each build() here yields the config with mapped event names, because processEventConfig
        // already rewrote the builder.
        loadEesPrograms(appId, (ConfigValue) configBuilder.build());
        this.configs.put(appId, (ConfigValue) configBuilder.build());
        this.configVersions.put(appId, version);
        this.configValues.put(appId, buildValueMap((ConfigValue) configBuilder.build()));
        DatabaseHelper databaseHelper = manager.databaseHelper;
        MeasurementManager.ensureInitialized(databaseHelper);
        // Mutable copy of the audiences; renamed audiences replace their slot in this list, and
        // this list, not the config builder, feeds the database writes below.
        List<FilterItem> arrayList = new ArrayList<>(Collections.unmodifiableList((List<FilterItem>) ((ConfigValue) configBuilder.instance).getItemsList()));
        for (int i = 0; i < arrayList.size(); i++) {
            FilterItem filterItem = (FilterItem) arrayList.get(i);
            FilterItemBuilder itemBuilder = (FilterItemBuilder) filterItem.toBuilder();
            if (((FilterItem) itemBuilder.instance).getFilterCount() != 0) {
                for (int i2 = 0; i2 < ((FilterItem) itemBuilder.instance).getFilterCount(); i2++) {
                    // filterBuilder is read for the original names while edits go to its clone
                    // filterBuilder2, so the loop over parts reads unmodified data.
                    FilterBuilder filterBuilder = (FilterBuilder) ((FilterItem) itemBuilder.instance).getFilter(i2).toBuilder();
                    FilterBuilder filterBuilder2 = (FilterBuilder) filterBuilder.clone();
                    // A non-null mapped name replaces the filter's event name; changed records
                    // that the filter must be written back into the audience.
                    String mappedEventName = NameTables.mapEventName(((EventFilter) filterBuilder.instance).getEventName());
                    boolean changed = false;
                    if (mappedEventName != null) {
                        if (filterBuilder2.isBuilt) {
                            filterBuilder2.copyOnWrite();
                            filterBuilder2.isBuilt = false;
                        }
                        EventFilter.setEventName((EventFilter) filterBuilder2.instance, mappedEventName);
                        changed = true;
                    }
                    for (int i3 = 0; i3 < ((EventFilter) filterBuilder.instance).getPartsCount(); i3++) {
                        ParamFilter part = ((EventFilter) filterBuilder.instance).getParts(i3);
                        // Parameter names go through NameMapper with the parameter tables; each
                        // renamed part is rebuilt and set at the same index i3 in the clone.
                        String mappedParamName = NameMapper.map(part.getName(), NameTables.paramNames, NameTables.paramAliases);
                        if (mappedParamName != null) {
                            ParamFilterBuilder partBuilder = (ParamFilterBuilder) part.toBuilder();
                            if (partBuilder.isBuilt) {
                                partBuilder.copyOnWrite();
                                partBuilder.isBuilt = false;
                            }
                            ParamFilter.setName((ParamFilter) partBuilder.instance, mappedParamName);
                            ParamFilter builtPart = (ParamFilter) partBuilder.build();
                            if (filterBuilder2.isBuilt) {
                                filterBuilder2.copyOnWrite();
                                filterBuilder2.isBuilt = false;
                            }
                            EventFilter.setParts((EventFilter) filterBuilder2.instance, i3, builtPart);
                            changed = true;
                        }
                    }
                    if (changed) {
                        if (itemBuilder.isBuilt) {
                            itemBuilder.copyOnWrite();
                            itemBuilder.isBuilt = false;
                        }
                        // The rebuilt filter goes back at index i2 and list slot i is refreshed
                        // after each changed filter, so the last write holds every rename for the
                        // audience.
                        FilterItem.setFilter((FilterItem) itemBuilder.instance, i2, (EventFilter) filterBuilder2.build());
                        arrayList.set(i, (FilterItem) itemBuilder.build());
                    }
                }
            }
            if (((FilterItem) itemBuilder.instance).getPropertyCount() != 0) {
                for (int i4 = 0; i4 < ((FilterItem) itemBuilder.instance).getPropertyCount(); i4++) {
                    PropertyFilter property = ((FilterItem) itemBuilder.instance).getProperty(i4);
                    // Property names follow the same pattern with the property tables, writing
                    // into the same item builder so filter and property renames end up in one
                    // audience.
                    String mappedPropertyName = NameMapper.map(property.getPropertyName(), NameTables.propertyNames, NameTables.propertyAliases);
                    if (mappedPropertyName != null) {
                        PropertyFilterBuilder propertyBuilder = (PropertyFilterBuilder) property.toBuilder();
                        if (propertyBuilder.isBuilt) {
                            propertyBuilder.copyOnWrite();
                            propertyBuilder.isBuilt = false;
                        }
                        PropertyFilter.setName((PropertyFilter) propertyBuilder.instance, mappedPropertyName);
                        if (itemBuilder.isBuilt) {
                            itemBuilder.copyOnWrite();
                            itemBuilder.isBuilt = false;
                        }
                        FilterItem.setProperty((FilterItem) itemBuilder.instance, i4, (PropertyFilter) propertyBuilder.build());
                        arrayList.set(i, (FilterItem) itemBuilder.build());
                    }
                }
            }
        }
        databaseHelper.checkMainThread();
        databaseHelper.checkInitialized();
        Preconditions.checkNotEmpty(appId);
        // All filter rows for appId are replaced inside one transaction; if an exception escapes
        // before setTransactionSuccessful, endTransaction rolls back the deletes and inserts
        // together.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            databaseHelper.checkMainThread();
            databaseHelper.checkInitialized();
            Preconditions.checkNotEmpty(appId);
            SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
            // Existing rows are deleted first, so audiences removed from the config lose their
            // filters.
            writableDatabase.delete("property_filters", "app_id=?", new String[]{appId});
            writableDatabase.delete("event_filters", "app_id=?", new String[]{appId});
            // Each audience is checked and then written; continue audiences skips the whole
            // audience without inserting anything.
            audiences:
            for (FilterItem item : arrayList) {
                databaseHelper.checkMainThread();
                databaseHelper.checkInitialized();
                Preconditions.checkNotEmpty(appId);
                Objects.requireNonNull(item, "null reference");
                if (item.hasId()) {
                    int id = item.getId();
                    // Any event or property filter without an ID rejects the whole audience before
                    // a row is written for it.
                    for (EventFilter eventFilter : (List<EventFilter>) item.getFilterList()) {
                        if (!eventFilter.hasId()) {
                            databaseHelper.host.getLogger().warning.log("Event filter with no ID. Audience definition ignored. appId, audienceId", Logger.getLogger(appId), Integer.valueOf(id));
                            continue audiences;
                        }
                    }
                    for (PropertyFilter propertyFilter : (List<PropertyFilter>) item.getPropertyList()) {
                        if (!propertyFilter.hasId()) {
                            databaseHelper.host.getLogger().warning.log("Property filter with no ID. Audience definition ignored. appId, audienceId", Logger.getLogger(appId), Integer.valueOf(id));
                            continue audiences;
                        }
                    }
                    // stored turns false when a filter has an empty name or an insert throws, and
                    // for property filters also when insert returns -1; the rows already written
                    // for this audience are then deleted below.
                    boolean stored = true;
                    for (EventFilter eventFilter : (List<EventFilter>) item.getFilterList()) {
                        databaseHelper.checkMainThread();
                        databaseHelper.checkInitialized();
                        Preconditions.checkNotEmpty(appId);
                        Objects.requireNonNull(eventFilter, "null reference");
                        if (TextUtils.isEmpty(eventFilter.getEventName())) {
                            databaseHelper.host.getLogger().warning.log("Event filter had no event name. Audience definition ignored. appId, audienceId, filterId", Logger.getLogger(appId), Integer.valueOf(id), String.valueOf(eventFilter.hasId() ? Integer.valueOf(eventFilter.getId()) : null));
                            stored = false;
                            break;
                        }
                        byte[] byteArray = eventFilter.AUF();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("app_id", appId);
                        contentValues.put("audience_id", Integer.valueOf(id));
                        contentValues.put("filter_id", eventFilter.hasId() ? Integer.valueOf(eventFilter.getId()) : null);
                        contentValues.put("event_name", eventFilter.getEventName());
                        // filter_id and session_scoped are stored as NULL when the filter does not
                        // set them.
                        contentValues.put("session_scoped", eventFilter.hasSessionScoped() ? Boolean.valueOf(eventFilter.isSessionScoped()) : null);
                        contentValues.put("data", byteArray);
                        try {
                            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row
                            // clashing on a unique key replaces the old one; a -1 result is logged
                            // and the loop goes on.
                            if (databaseHelper.getWritableDatabase().insertWithOnConflict("event_filters", null, contentValues, 5) == -1) {
                                databaseHelper.host.getLogger().error.log("Failed to insert event filter (got -1). appId", Logger.getLogger(appId));
                            }
                        } catch (SQLiteException e) {
                            databaseHelper.host.getLogger().error.log("Error storing event filter. appId", Logger.getLogger(appId), e);
                            stored = false;
                            break;
                        }
                    }
                    if (stored) {
                        for (PropertyFilter propertyFilter : (List<PropertyFilter>) item.getPropertyList()) {
                            databaseHelper.checkMainThread();
                            databaseHelper.checkInitialized();
                            Preconditions.checkNotEmpty(appId);
                            Objects.requireNonNull(propertyFilter, "null reference");
                            if (TextUtils.isEmpty(propertyFilter.getPropertyName())) {
                                databaseHelper.host.getLogger().warning.log("Property filter had no property name. Audience definition ignored. appId, audienceId, filterId", Logger.getLogger(appId), Integer.valueOf(id), String.valueOf(propertyFilter.hasId() ? Integer.valueOf(propertyFilter.getId()) : null));
                                stored = false;
                                break;
                            }
                            byte[] byteArray2 = propertyFilter.AUF();
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("app_id", appId);
                            contentValues2.put("audience_id", Integer.valueOf(id));
                            contentValues2.put("filter_id", propertyFilter.hasId() ? Integer.valueOf(propertyFilter.getId()) : null);
                            contentValues2.put("property_name", propertyFilter.getPropertyName());
                            contentValues2.put("session_scoped", propertyFilter.hasSessionScoped() ? Boolean.valueOf(propertyFilter.isSessionScoped()) : null);
                            contentValues2.put("data", byteArray2);
                            try {
                                if (databaseHelper.getWritableDatabase().insertWithOnConflict("property_filters", null, contentValues2, 5) == -1) {
                                    databaseHelper.host.getLogger().error.log("Failed to insert property filter (got -1). appId", Logger.getLogger(appId));
                                    stored = false;
                                    break;
                                }
                            } catch (SQLiteException e2) {
                                databaseHelper.host.getLogger().error.log("Error storing property filter. appId", Logger.getLogger(appId), e2);
                                stored = false;
                                break;
                            }
                        }
                    }
                    if (!stored) {
                        // Remove whatever was stored for this audience
                        databaseHelper.checkMainThread();
                        databaseHelper.checkInitialized();
                        Preconditions.checkNotEmpty(appId);
                        // Deletes by app id and audience id together, so rows other audiences
                        // wrote in this transaction stay.
                        SQLiteDatabase audienceDatabase = databaseHelper.getWritableDatabase();
                        audienceDatabase.delete("property_filters", "app_id=? and audience_id=?", new String[]{appId, String.valueOf(id)});
                        audienceDatabase.delete("event_filters", "app_id=? and audience_id=?", new String[]{appId, String.valueOf(id)});
                    }
                } else {
                    // An audience with no ID is logged and skipped, but it still adds a null to
                    // the ID list below, which turns trimming off.
                    databaseHelper.host.getLogger().warning.log("Audience with no ID. appId", Logger.getLogger(appId));
                }
            }
            // Audience IDs in config order, with null for an audience lacking one; these audiences
            // keep their filter values when trimming.
            ArrayList arrayList2 = new ArrayList();
            for (FilterItem audience : arrayList) {
                arrayList2.add(audience.hasId() ? Integer.valueOf(audience.getId()) : null);
            }
            Preconditions.checkNotEmpty(appId);
            databaseHelper.checkMainThread();
            databaseHelper.checkInitialized();
            SQLiteDatabase writableDatabase2 = databaseHelper.getWritableDatabase();
            trimFilterValues:
            {
                long count;
                try {
                    // On a query error trimming is skipped, yet the transaction is still marked
                    // successful, so the new filter rows are kept.
                    count = databaseHelper.queryForLong("select count(1) from audience_filter_values where app_id=?", new String[]{appId});
                } catch (SQLiteException e3) {
                    databaseHelper.host.getLogger().error.log("Database error querying filters. appId", Logger.getLogger(appId), e3);
                    break trimFilterValues;
                }
                // The limit from settings is clamped to 0..2000: a setting of 5000 gives 2000, -3
                // gives 0 and 500 stays 500. Trimming runs only when the app has more rows than
                // this.
                int max = Math.max(0, Math.min(2000, databaseHelper.host.settings.getMaxCount(appId, Flags.audienceFilterLimit)));
                if (count > ((long) max)) {
                    ArrayList arrayList3 = new ArrayList();
                    // Trimming is skipped when any audience has no ID
                    boolean allIds = true;
                    for (int j = 0; j < arrayList2.size(); j++) {
                        Integer num = (Integer) arrayList2.get(j);
                        if (num == null) {
                            allIds = false;
                            break;
                        }
                        arrayList3.add(Integer.toString(num.intValue()));
                    }
                    if (allIds) {
                        // For IDs 3 and 7 this builds (3,7), so the subquery takes rows of other
                        // audiences newest first by rowid. It skips the first max rows through the
                        // offset, with limit -1 meaning no limit, and every row whose audience_id
                        // is in the rest is deleted.
                        String joined = TextUtils.join(",", arrayList3);
                        StringBuilder sb = new StringBuilder(String.valueOf(joined).length() + 2);
                        sb.append("(");
                        sb.append(joined);
                        sb.append(")");
                        String idList = sb.toString();
                        StringBuilder sb2 = new StringBuilder(idList.length() + 140);
                        sb2.append("audience_id in (select audience_id from audience_filter_values where app_id=? and audience_id not in ");
                        sb2.append(idList);
                        sb2.append(" order by rowid desc limit -1 offset ?)");
                        writableDatabase2.delete("audience_filter_values", sb2.toString(), new String[]{appId, Integer.toString(max)});
                    }
                }
            }
            // Reached also when trimming was skipped, so the rewritten filter rows commit either
            // way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Starts from the original bytes so they are stored if rebuilding the config below throws.
        byte[] bytes = appConfig;
        try {
            if (configBuilder.isBuilt) {
                configBuilder.copyOnWrite();
                configBuilder.isBuilt = false;
            }
            // The blob saved to apps.remote_config is the AUF() output of the config built after
            // ConfigValue.setItems; on a RuntimeException the full appConfig is stored instead.
            ConfigValue.setItems((ConfigValue) configBuilder.instance);
            bytes = ((ConfigValue) configBuilder.build()).AUF();
        } catch (RuntimeException e4) {
            host.getLogger().warning.log("Unable to serialize reduced-size config. Storing full config instead. appId", Logger.getLogger(appId), e4);
        }
        DatabaseHelper appsDatabase = manager.databaseHelper;
        MeasurementManager.ensureInitialized(appsDatabase);
        Preconditions.checkNotEmpty(appId);
        appsDatabase.checkInitialized();
        appsDatabase.checkMainThread();
        ContentValues contentValues3 = new ContentValues();
        contentValues3.put("remote_config", bytes);
        contentValues3.put("config_last_modified_time", version);
        try {
            // update returns the number of rows changed, so 0 means no apps row matched appId; the
            // config is then not persisted, this is only logged and the method still returns true.
            if (appsDatabase.getWritableDatabase().update("apps", contentValues3, "app_id = ?", new String[]{appId}) == 0) {
                appsDatabase.host.getLogger().error.log("Failed to update remote config (got 0). appId", Logger.getLogger(appId));
            }
        } catch (SQLiteException e5) {
            appsDatabase.host.getLogger().error.log("Error storing remote config. appId", Logger.getLogger(appId), e5);
        }
        // configs is overwritten with the builder state after setItems, replacing the value put
        // before the database writes.
        this.configs.put(appId, (ConfigValue) configBuilder.build());
        return true;
    }

    /**
     * Loads only the first program of the config into a new EesEngine, registering
     * internal.remoteConfig, internal.appMetadata and internal.logger functions bound to this
     * store before engine.load. The engine is cached under appId on success. An EesException is
     * logged and leaves the cache entry as it was. A config with no programs removes any cached
     * engine.
     */
    public final void loadEesPrograms(String appId, ConfigValue configValue) {
        if (configValue.getProgramsCount() != 0) {
            host.getLogger().verbose.log("EES programs found", Integer.valueOf(configValue.getProgramsCount()));
            Program program = (Program) configValue.getProgramsList().get(0);
            try {
                EesEngine engine = new EesEngine();
                RemoteConfigFunction remoteConfigFunction = new RemoteConfigFunction(this, appId, 2);
                engine.environment.scope.functions.put("internal.remoteConfig", remoteConfigFunction);
                AppMetadataFunction appMetadataFunction = new AppMetadataFunction(this, appId);
                engine.environment.scope.functions.put("internal.appMetadata", appMetadataFunction);
                LoggerFunction loggerFunction = new LoggerFunction(this, 2);
                engine.environment.scope.functions.put("internal.logger", loggerFunction);
                engine.load(program);
                this.programCache.aUx(appId, engine);
                host.getLogger().verbose.log("EES program loaded for appId, activities", appId, Integer.valueOf(program.getDefinition().getActivityCount()));
                for (Activity activity : (List<Activity>) program.getDefinition().getActivityList()) {
                    host.getLogger().verbose.log("EES program activity", activity.getName());
                }
            } catch (EesException e) {
                host.getLogger().error.log("Failed to load EES program. appId", appId);
            }
        } else {
            // Removal works directly on the cache's map under the cache's own lock, decrementing
            // cache.Aux only when an entry existed.
            LruCache cache = this.programCache;
            Objects.requireNonNull(cache);
            Objects.requireNonNull(appId, "key == null");
            synchronized (cache) {
                if (cache.aux.remove(appId) != null) {
                    cache.Aux--;
                }
            }
        }
    }

    /**
     * The same flag test isEventBlacklisted makes before looking at individual events.
     */
    public final boolean isInternalBlacklisted(String appId) {
        return "1".equals(getConfigValue(appId, "measurement.upload.blacklist_internal"));
    }

    /**
     * Returns 1 when the app has no config or the event has no stored rate.
     */
    public final int getSamplingRate(String appId, String eventName) {
        checkInitialized();
        loadConfigFromDb(appId);
        Map map = (Map) this.sampleRates.get(appId);
        if (map != null) {
            Integer num = (Integer) map.get(eventName);
            if (num == null) {
                return 1;
            }
            return num.intValue();
        }
        return 1;
    }

    /**
     * Returns false when no config is stored for appId, otherwise the config's getHeader value.
     */
    public final boolean isConfigEnabled(String appId) {
        checkInitialized();
        ConfigValue config = getConfig(appId);
        if (config == null) {
            return false;
        }
        return config.getHeader();
    }

    /**
     * Never returns null: null bytes and any parse failure, either w1.y3_2 or a RuntimeException,
     * yield ConfigValue.defaultInstance(), with failures logged. On success, the version and name
     * are logged when present.
     */
    public final ConfigValue parseConfig(String appId, byte[] configBytes) {
        if (configBytes == null) {
            return ConfigValue.defaultInstance();
        }
        try {
            ConfigValue configValue = (ConfigValue) ((ConfigBuilder) ProtoUtils.parseFrom(ConfigValue.getDefaultInstance(), configBytes)).build();
            host.getLogger().verbose.log("Parsed config. version, gmp_app_id", configValue.hasVersion() ? Long.valueOf(configValue.getVersion()) : null, configValue.hasName() ? configValue.getName() : null);
            return configValue;
        } catch (w1.y3_2 e) {
            host.getLogger().warning.log("Unable to merge remote config. appId", Logger.getLogger(appId), e);
            return ConfigValue.defaultInstance();
        } catch (RuntimeException e2) {
            host.getLogger().warning.log("Unable to merge remote config. appId", Logger.getLogger(appId), e2);
            return ConfigValue.defaultInstance();
        }
    }

    public final boolean isPublicBlacklisted(String appId) {
        return "1".equals(getConfigValue(appId, "measurement.upload.blacklist_public"));
    }

    /**
     * Fills every per-app map from the apps table when appId has no config cached, since a
     * non-null configs entry skips the load. With no row, a null remote_config blob or a query
     * error, all six maps get null for appId. Because get still returns null, the next call
     * queries the database again.
     */
    public final void loadConfigFromDb(String appId) {
        checkMainThread();
        checkInitialized();
        Preconditions.checkNotEmpty(appId);
        if (this.configs.get(appId) == null) {
            DatabaseHelper databaseHelper = manager.databaseHelper;
            MeasurementManager.ensureInitialized(databaseHelper);
            Preconditions.checkNotEmpty(appId);
            databaseHelper.checkInitialized();
            databaseHelper.checkMainThread();
            Cursor cursor = null;
            Pair pair = null;
            try {
                cursor = databaseHelper.getWritableDatabase().query("apps", new String[]{"remote_config", "config_last_modified_time"}, "app_id=?", new String[]{appId}, null, null, null);
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(0);
                    String string = cursor.getString(1);
                    // Only the first row is used; extra rows are just logged.
                    if (cursor.moveToNext()) {
                        databaseHelper.host.getLogger().error.log("Got multiple records for app config, expected one. appId", Logger.getLogger(appId));
                    }
                    if (blob != null) {
                        pair = new Pair<>(blob, string);
                    }
                }
            } catch (SQLiteException e) {
                databaseHelper.host.getLogger().error.log("Error querying remote config. appId", Logger.getLogger(appId), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (pair == null) {
                this.configValues.put(appId, null);
                this.blacklistedEvents.put(appId, null);
                this.conversionEvents.put(appId, null);
                this.configs.put(appId, null);
                this.configVersions.put(appId, null);
                this.sampleRates.put(appId, null);
                return;
            }
            // Same derivation as storeRemoteConfig, but the filter tables and the apps row are
            // left untouched.
            ConfigBuilder configBuilder = (ConfigBuilder) parseConfig(appId, (byte[]) pair.first).toBuilder();
            processEventConfig(appId, (ConfigBuilder) configBuilder);
            this.configValues.put(appId, buildValueMap((ConfigValue) configBuilder.build()));
            this.configs.put(appId, (ConfigValue) configBuilder.build());
            loadEesPrograms(appId, (ConfigValue) configBuilder.build());
            this.configVersions.put(appId, (String) pair.second);
        }
    }
}

/*
 * Takes one incoming event for an app and either drops it or stores it in the local SQLite
 * database for later upload. The request is first checked against config blocklists, sampled, and
 * then handled inside a single database transaction. Inside that transaction it updates
 * lifetime-value user properties, enforces per-day and on-disk quotas, and updates the per-name
 * event aggregate. It then builds the app/device metadata bundle and writes that bundle plus the
 * serialized event, linked by a shared fingerprint. The transaction is always ended in a finally
 * block, and an upload is scheduled only after that. Collaborators are held in fields and checked
 * with requireComponent before each use.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import common.Trace;
import app.model.Bundle2;
import app.model.BundleBuilder;
import model.Tracing;
import model.UserAttribute;
import model.UserAttributeBuilder;
import util.AppMeasurementClient;

/**
 * Holds the database, config, codec and logging collaborators used by handleEvent; most are public
 * mutable fields, so requireComponent is called before each use rather than trusting construction.
 */
public final class AnalyticsUploadController implements MeasurementService {
    /**
     * Sink passed to logErrorEvent whenever a dropped or over-quota event is reported back as an
     * error event; it wraps this controller.
     */
    public final ConnectionCallback eventSink = new EventForwarder(this);
    /**
     * Cleared to 0 whenever a raw event row is inserted successfully.
     */
    public long backoffTime;
    /**
     * Every write in handleEvent goes through this database inside one transaction that begins and
     * ends within handleEvent.
     */
    public AppDatabase database;
    public FileLock dbLock;
    public final AnalyticsHelper codec;
    public UploadTimes backoffs;
    public NetworkManager configBuilder;
    public final AppContext appContext;
    public boolean fetchInProgress;
    public BundleCache clock;
    public List pendingEvents;
    public AppLogger logger;
    public final AppConfigStore configCache;

    /**
     * Runs the full ingest pipeline for one event; every exception, checked or not, is passed
     * through rethrowUnchecked, so callers see only unchecked throwables.
     */
    public final void handleEvent(Event event, AppRequest connectionInfo) {
        try {
            Trace.checkNotNull(connectionInfo);
            Trace.checkNotEmpty(connectionInfo.appId);
            // Start time for the processing-time log written after the transaction ends.
            long startTimeNanos = System.nanoTime();
            getWorker().flush();
            ensureInitialized();
            String packageName = connectionInfo.appId;
            requireComponent(codec);
            // Events for which AnalyticsHelper.hasIdentifier returns false are dropped here,
            // before any config or database work.
            if (!AnalyticsHelper.hasIdentifier(event, connectionInfo)) {
                return;
            }

            // When checkBlockedEvents is false the app record is still refreshed, but the event
            // itself is never stored.
            if (!connectionInfo.checkBlockedEvents) {
                updateAppRecord(connectionInfo);
                return;
            }

            // event blocked in config
            requireComponent(configCache);
            // A blocked event is never stored; the branches below only decide whether to report it
            // or to refresh config.
            if (configCache.isEventBlacklisted(packageName, event.name)) {
                getLogger().warn()
                        .log("Dropping blocked event. appId", Logger.sanitize(packageName), appContext.getFormatter().formatName(event.name));

                requireComponent(configCache);
                // When the app is neither internally nor publicly blacklisted, only this one event
                // name is blocked, so an error event naming it is reported and the method returns.
                if (!configCache.isInternalBlacklisted(packageName)) {

                    requireComponent(configCache);
                    if (!configCache.isPublicBlacklisted(packageName)) {
                        // An "_err" event is not reported again, so blocking "_err" does not
                        // create another "_err".
                        if (!"_err".equals(event.name)) {

                            getServices().logErrorEvent(eventSink, packageName, 11, "_ev", event.name, 0);
                        }
                        return;
                    }
                }

                // For an internally or publicly blacklisted app, a config refetch is triggered
                // once enough time has passed since the app was last active.
                requireComponent(database);
                AppRecord appRecord = database.getAppRecord(packageName);
                if (appRecord != null) {
                    // Activity time is the later of the last event time and the last install time.
                    long lastActivityTime = Math.max(appRecord.getLastEventTime(), appRecord.getLastInstallTime());
                    // Math.abs makes a clock that moved backwards count as elapsed time too. For
                    // example, lastActivity 1000, now 5000 and an interval of 3000 give elapsed
                    // 4000, so config is fetched.
                    long elapsed = Math.abs(((AppMeasurementClient) getClock()).currentTime() - lastActivityTime);
                    getUploadHelper();
                    if (elapsed > (Long) ConfigFlags.BLOCKED_FETCH_INTERVAL.resolve(null)) {
                        getLogger().info().log("Fetching config for blocked app");
                        fetchConfig(appRecord);
                    }
                }
                return;
            }

            EventInfo eventInfo = EventInfo.of(event);
            // Sampling config for the app is applied to a wrapper, and the possibly rewritten
            // event replaces the original for the rest of the method.
            getServices().applyEventConfig(eventInfo, getUploadHelper().getSampleRate(packageName));
            event = eventInfo.getEvent();
            if (Log.isLoggable(getLogger().getTag(), Log.VERBOSE)) {
                getLogger().verbose().log("Logging event", appContext.getFormatter().formatEvent(event));
            }

            requireComponent(database);
            // Every step from here to the final setTransactionSuccessful shares this transaction.
            // The finally block ends it on every path, including the early returns and any
            // exception.
            database.beginTransaction();

            // update app record, manage user attrs, rate limiting
            try {
                updateAppRecord(connectionInfo);

                Tracing.beginSection();
                // The "_lair" flag is set only when DISABLE_ATTRIBUTION is false and
                // ENABLE_ATTRIBUTION is true.
                if (!getUploadHelper().getBoolean(null, ConfigFlags.DISABLE_ATTRIBUTION) && getUploadHelper().getBoolean(null, ConfigFlags.ENABLE_ATTRIBUTION)) {

                    requireComponent(database);
                    database.setAttributionFlag(connectionInfo.appId, "_lair");
                }

                boolean isAdExclusiveEvent = "ecommerce_purchase".equals(event.name);
                // ecommerce_purchase, purchase and refund are treated as monetary events, while
                // "_iap" uses its long value unscaled.
                boolean isPurchaseEvent = isAdExclusiveEvent || "purchase".equals(event.name) || "refund".equals(event.name);
                if ("_iap".equals(event.name) || isPurchaseEvent) {
                    String str = event.params.getString("currency");
                    long count;
                    if (isPurchaseEvent) {
                        // purchase values are accumulated in micros
                        double amountMicros = event.params.getDouble() * 1.0E6D;

                        if (amountMicros == 0.0D) {
                            amountMicros = (double) event.params.getLong() * 1.0E6D;
                        }

                        // The bounds are the long range as doubles, so Math.round cannot overflow.
                        // A refund is negated, so 12.5 refunded adds -12,500,000 to the lifetime
                        // total.
                        if (amountMicros <= 9.223372036854776E18D && amountMicros >= -9.223372036854776E18D) {
                            count = Math.round(amountMicros);
                            if ("refund".equals(event.name)) {
                                count = -count;
                            }
                        } else {
                            // Too large a value drops the whole event, but the transaction is
                            // still marked successful, so the app record update made above is
                            // kept.
                            getLogger().warn()
                                    .log("Data lost. Currency value is too big. appId", Logger.sanitize(packageName), amountMicros);
                            requireComponent(database);
                            database.setTransactionSuccessful();
                            return;
                        }

                    } else {
                        count = event.params.getLong();
                    }
                    if (!TextUtils.isEmpty(str)) {
                        String currencyCode = str.toUpperCase(Locale.US);
                        // The currency is upper-cased before matching, so "usd" becomes "USD" and
                        // the property name becomes "_ltv_USD"; codes that are not three letters
                        // skip the lifetime-value update entirely.
                        if (currencyCode.matches("[A-Z]{3}")) {
                            String ltvName;
                            if (currencyCode.length() != 0) {
                                ltvName = "_ltv_".concat(currencyCode);
                            } else {
                                ltvName = new String("_ltv_");
                            }

                            requireComponent(database);
                            UserPropertyRecord userPropertyRecordOld = database.getUserProperty(packageName, ltvName);
                            UserPropertyRecord userPropertyRecordNew;
                            Object oldValue;
                            // An existing Long value is accumulated. For example, a stored
                            // 5,000,000 plus a purchase of 2,500,000 micros gives 7,500,000.
                            if (userPropertyRecordOld != null && (oldValue = userPropertyRecordOld.value) instanceof Long) {
                                long previous = (Long) oldValue;

                                userPropertyRecordNew = new UserPropertyRecord(packageName, event.origin, ltvName, ((AppMeasurementClient) getClock()).currentTime(), previous + count);
                            } else {
                                requireComponent(database);
                                // One slot is reserved for the new currency, so the prune below
                                // keeps the newest (limit - 1) "_ltv_" properties.
                                int maxEntriesPerAppLtv = getUploadHelper().getIntValue(packageName, ConfigFlags.MAX_USER_PROPERTIES) - 1;

                                Trace.checkNotEmpty(packageName);
                                database.ensureOpen();
                                database.ensureWritable();

                                try {
                                    // Skips the newest N "_ltv_" rows by set_timestamp and deletes
                                    // up to the next 10. With a limit of 25, N is 24, so rows 25
                                    // to 34 by recency are removed.
                                    database.getWritableDb()
                                            .execSQL("delete from user_attributes where app_id=? and name in (select name from user_attributes where app_id=? and name like '_ltv_%' order by set_timestamp desc limit ?,10);", new String[]{packageName, packageName, String.valueOf(maxEntriesPerAppLtv)});
                                } catch (SQLiteException sqliteException) {
                                    // A pruning failure is only logged; the new property is still
                                    // attempted below.
                                    database.runtime.getLogger().error()
                                            .log("Error pruning currencies. appId", Logger.sanitize(packageName), sqliteException);
                                }

                                userPropertyRecordNew = new UserPropertyRecord(packageName, event.origin, ltvName, ((AppMeasurementClient) getClock()).currentTime(), count);
                            }

                            requireComponent(database);
                            // A false result means the per-app user property limit is hit; the
                            // property is skipped and an error event is reported, but the event
                            // itself continues.
                            if (!database.insertUserProperty(userPropertyRecordNew)) {
                                getLogger().error()
                                        .log("Too many unique user properties are set. Ignoring user property. appId", Logger.sanitize(packageName), appContext.getFormatter().formatParam(userPropertyRecordNew.name), userPropertyRecordNew.value);

                                getServices().logErrorEvent(eventSink, packageName, 9, null, null, 0);

                            }
                        }
                    }
                }

                boolean isPublicEvent = EventNames.isReservedEvent(event.name);
                boolean isErrorEvent = "_err".equals(event.name);
                getServices();
                EventParams eventParams = event.params;
                long parcelableCount;
                // Each element of a Parcelable[] parameter counts as an extra event. For example,
                // one event with a 3-element array adds 4 to the daily counts.
                if (eventParams == null) {
                    parcelableCount = 0L;
                } else {
                    Iterator<String> iter = eventParams.values.keySet().iterator();
                    parcelableCount = 0L;
                    while (iter.hasNext()) {
                        Object eventParamObject = eventParams.getValue(iter.next());
                        if (eventParamObject instanceof Parcelable[]) {
                            parcelableCount += (long) ((Parcelable[]) eventParamObject).length;
                        }
                    }
                }
                long eventCountIncrement = parcelableCount + 1L;

                requireComponent(database);
                // Adds the increment to today's counters for this app within the same transaction
                // and returns the updated totals used by the quota checks below.
                EventCounts eventCounts = database.countEvents(getSessionDayNumber(), packageName, eventCountIncrement, true, isPublicEvent, false, isErrorEvent, false);

                getUploadHelper();
                // The total cap comes from a global flag, not a per-app one.
                long excessTotalEvents = eventCounts.totalCount - ((Integer) ConfigFlags.MAX_EVENTS_PER_APP.resolve(null)).intValue();
                if (excessTotalEvents > 0L) {
                    // Logs only on the first excess event and then on every thousandth: excess
                    // values 1, 1001, 2001 and so on.
                    if (excessTotalEvents % 1000L == 1L) {
                        getLogger().error()
                                .log("Data loss. Too many events logged. appId, count", Logger.sanitize(packageName), eventCounts.totalCount);

                    }
                    requireComponent(database);
                    // Over-quota events are dropped, but the counter increment and earlier writes
                    // are committed.
                    database.setTransactionSuccessful();
                    return;
                }
                if (isPublicEvent) {
                    getUploadHelper();
                    // Public events have their own cap on top of the total cap, and exceeding it
                    // also reports an error event naming the event.
                    long excessPublicEvents = eventCounts.publicCount - ((Integer) ConfigFlags.MAX_PUBLIC_EVENTS.resolve(null)).intValue();
                    if (excessPublicEvents > 0L) {
                        if (excessPublicEvents % 1000L == 1L) {
                            getLogger().error()
                                    .log("Data loss. Too many public events logged. appId, count", Logger.sanitize(packageName), eventCounts.publicCount);

                        }
                        getServices().logErrorEvent(eventSink, packageName, 16, "_ev", event.name, 0);
                        requireComponent(database);
                        database.setTransactionSuccessful();
                        return;
                    }
                }

                if (isErrorEvent) {
                    long excessErrorEvents = eventCounts.errorCount
                            - Math.max(0, Math.min(1000000, getUploadHelper().getIntValue(connectionInfo.appId, ConfigFlags.MAX_ERROR_EVENTS)));
                    if (excessErrorEvents > 0L) {
                        if (excessErrorEvents == 1L) {
                            getLogger().error()
                                    .log("Too many error events logged. appId, count", Logger.sanitize(packageName), eventCounts.errorCount);
                        }
                        requireComponent(database);
                        database.setTransactionSuccessful();
                        return;
                    }
                }

                // The stored parameters are a Bundle copy of the event params, extended with "_o"
                // (the origin) and, in debug mode, "_dbg" and "_r" set to 1.
                Bundle params = event.params.toBundle();
                getServices().putValue(params, "_o", event.origin);
                if (getServices().isDebugEnabled(packageName)) {
                    EventNames eventNames = getServices();
                    Long one = 1L;
                    eventNames.putValue(params, "_dbg", one);
                    // Setting "_r" here later makes the raw event row realtime regardless of
                    // conversion limits.
                    getServices().putValue(params, "_r", one);
                }

                // Only "_s" events get the current "_sno" user property copied in, and only when
                // it holds a Long.
                if ("_s".equals(event.name)) {
                    requireComponent(database);
                    UserPropertyRecord userPropertyRecord = database.getUserProperty(connectionInfo.appId, "_sno");
                    if (userPropertyRecord != null && userPropertyRecord.value instanceof Long) {
                        getServices().putValue(params, "_sno", userPropertyRecord.value);
                    }
                }

                requireComponent(database);
                Trace.checkNotEmpty(packageName);
                database.ensureOpen();
                database.ensureWritable();
                long deletedEvents;
                try {
                    // Keeps the newest MAX_STORED_EVENTS rows for the app by rowid and deletes the
                    // rest; "limit -1" means no upper bound. For example, a limit of 100000 with
                    // 100005 rows deletes 5. The limit is clamped to 0..1,000,000.
                    deletedEvents = database.getWritableDb()
                            .delete("raw_events", "rowid in (select rowid from raw_events where app_id=? order by rowid desc limit -1 offset ?)", new String[]{packageName, String.valueOf(Math.max(0, Math.min(1000000, database.runtime.getConfigs()
                                    .getIntValue(packageName, ConfigFlags.MAX_STORED_EVENTS))))});
                } catch (SQLiteException sqliteException) {
                    database.runtime.getLogger().error()
                            .log("Error deleting over the limit events. appId", Logger.sanitize(packageName), sqliteException);
                    // A failed delete is treated as nothing deleted, and the new event is still
                    // stored.
                    deletedEvents = 0L;
                }
                if (deletedEvents > 0L) {
                    getLogger().warn()
                            .log("Data lost. Too many events stored on disk, deleted. appId", Logger.sanitize(packageName), deletedEvents);

                }

                EventRecord eventRecord = new EventRecord(appContext, event.origin, packageName, event.name, event.timestamp, 0L, params);

                EventAggregate eventAggregate;
                requireComponent(database);
                // The aggregate for this event name decides whether the name is new for the app.
                EventAggregate eventAggregateOld = database.getEventAggregate(packageName, eventRecord.name);

                if (eventAggregateOld != null) {
                    // For a known name, the record is rebuilt against the previous last timestamp,
                    // and the aggregate is advanced to the new event's timestamp.
                    eventRecord = eventRecord.withAggregate(appContext, eventAggregateOld.lastTimestamp);

                    eventAggregate = eventAggregateOld.withTimestamp(eventRecord.timestamp);
                } else {
                    requireComponent(database);
                    // New names count against the per-app name limit only for reserved/public
                    // events; other events create new aggregates without this check.
                    if (database.getEventNameCount(packageName) >= getUploadHelper().getMaxEventNames(packageName) && isPublicEvent) {
                        getLogger().error()
                                .log("Too many event names used, ignoring event. appId, name, supported count", Logger.sanitize(packageName), appContext.getFormatter().formatName(eventRecord.name), getUploadHelper().getMaxEventNames(packageName));

                        getServices().logErrorEvent(eventSink, packageName, 8, null, null, 0);
                        return;
                    }

                    // A fresh aggregate starts with zero counters and this event's timestamp.
                    eventAggregate = new EventAggregate(packageName, eventRecord.name, 0L, 0L, 0L, eventRecord.timestamp, 0L, null, null, null, null);

                }

                requireComponent(database);
                database.upsertEventAggregate(eventAggregate);
                getWorker().flush();
                ensureInitialized();
                Trace.checkNotNull(eventRecord);
                Trace.checkNotNull(connectionInfo);
                Trace.checkNotEmpty(eventRecord.appId);

                // The event and the request must belong to the same app, because the metadata
                // bundle is keyed by the request's app id.
                Trace.checkArgument(eventRecord.appId.equals(connectionInfo.appId));
                final BundleBuilder bundleBuilder = Bundle2.newBuilder();
                bundleBuilder.clear();
                bundleBuilder.start();
                if (!TextUtils.isEmpty(connectionInfo.appId)) {
                    bundleBuilder.setAppId(connectionInfo.appId);
                }
                if (!TextUtils.isEmpty(connectionInfo.appInstanceId)) {
                    bundleBuilder.setAppInstanceId(connectionInfo.appInstanceId);
                }
                if (!TextUtils.isEmpty(connectionInfo.appVersion)) {
                    bundleBuilder.setAppVersion(connectionInfo.appVersion);
                }
                long sdkVersion = connectionInfo.sdkVersion;
                // Integer.MIN_VALUE marks an unset SDK version, which is left out of the bundle.
                if (sdkVersion != -2147483648L) {
                    bundleBuilder.setSdkVersion((int) sdkVersion);
                }
                bundleBuilder.setInstallTime(connectionInfo.installTime);
                if (!TextUtils.isEmpty(connectionInfo.gmpAppId)) {
                    bundleBuilder.setFirebaseAppId(connectionInfo.gmpAppId);
                }

                String consentInfoAppId = connectionInfo.appId;
                Trace.checkNotNull(consentInfoAppId);
                // Stored consent for the app is merged with the consent string sent in the
                // request, and the serialized result goes into the bundle.
                bundleBuilder.setConsentInfo(getConsentState(consentInfoAppId).merge(ConsentStatus.fromString(connectionInfo.consentString)).toSerializedString());

                // A user id from the request is used only when the builder has none.
                if (TextUtils.isEmpty(bundleBuilder.getUserId())) {
                    if (!TextUtils.isEmpty(connectionInfo.userId)) {
                        bundleBuilder.setUserId(connectionInfo.userId);
                    }
                }
                long sessionId = connectionInfo.sessionId;
                if (sessionId != 0L) {
                    bundleBuilder.setSessionId(sessionId);
                }
                bundleBuilder.setAppSettings(connectionInfo.appSettings);

                {
                    requireComponent(codec);
                    Map trackedDexConfig = ConfigFlags.parseMap(codec.controller.appContext.getSharedPrefs());
                    ArrayList arrayList;

                    // Experiment ids come from shared-prefs flags whose keys start with
                    // "measurement.id."; no entry or no usable ids leaves the field unset.
                    if (trackedDexConfig != null && trackedDexConfig.size() != 0) {
                        arrayList = new ArrayList<>();

                        int maxExperimentIds = (Integer) ConfigFlags.MAX_EXPERIMENT_IDS.resolve(null);
                        // collects the non-zero "measurement.id." flags, up to the configured maximum
                        for (Map.Entry entry : (Set<Map.Entry>) trackedDexConfig.entrySet()) {
                            if (!((String) entry.getKey()).startsWith("measurement.id.")) continue;
                            try {
                                // Zero values are skipped, and unparsable values are logged and
                                // skipped.
                                int id = Integer.parseInt((String) entry.getValue());
                                if (id == 0) {
                                    continue;
                                }
                                arrayList.add(Integer.valueOf(id));
                                // Collection stops once the list reaches the maximum. With a
                                // maximum of 3 and values "5","0","7","x","9","11", the list is
                                // [5,7,9], a warning is logged, and the loop breaks. Which ids are
                                // kept follows the map's iteration order.
                                if (arrayList.size() < maxExperimentIds) continue;

                                codec.runtime.getLogger().warn().log("Too many experiment IDs. Number of IDs", arrayList.size());
                            } catch (NumberFormatException numberFormatException) {
                                codec.runtime.getLogger().warn().log("Experiment ID NumberFormatException", numberFormatException);

                                continue;
                            }
                            break;
                        }

                        if (arrayList.size() == 0) {
                            arrayList = null;
                        }
                    } else {
                        arrayList = null;
                    }
                    if (arrayList != null) {
                        bundleBuilder.setExperimentIds(arrayList);
                    }
                }

                String consentAppId = connectionInfo.appId;
                Trace.checkNotNull(consentAppId);
                // This merged consent decides both the ad id in the bundle and the fields of a
                // newly created app record.
                ConsentStatus consentStatus = getConsentState(consentAppId).merge(ConsentStatus.fromString(connectionInfo.consentString));
                ConsentType adStorage = ConsentType.AD_STORAGE;
                Pair<String, Boolean> adIdPair;
                if (consentStatus.isGranted(adStorage)) {
                    adIdPair = backoffs.getAdIdPair(connectionInfo.appId, consentStatus);
                    // The consent ad id is written only when AD_STORAGE is granted, the id is
                    // non-empty and the request allows consent storage; the enabled flag is added
                    // only when present.
                    if (!TextUtils.isEmpty((CharSequence) adIdPair.first) && connectionInfo.allowConsentStorage) {
                        bundleBuilder.setConsentAdId((String) adIdPair.first);
                        Object adEnabled = adIdPair.second;
                        if (adEnabled != null) {
                            bundleBuilder.setAdEnabled((Boolean) adEnabled);
                        }
                    }
                }
                appContext.getDeviceInfo().ensureLoaded();
                bundleBuilder.setDeviceModel(Build.MODEL);
                appContext.getDeviceInfo().ensureLoaded();
                bundleBuilder.setOsVersion(Build.VERSION.RELEASE);
                bundleBuilder.setVersionCode((int) appContext.getDeviceInfo().getVersionCode());
                bundleBuilder.setBuildTime(appContext.getDeviceInfo().getBuildTime());

                EventDatabase eventDatabase = getUploadHelper();
                FlagCache adTracking = ConfigFlags.LIMIT_AD_TRACKING;
                // When LIMIT_AD_TRACKING is true, the request's limit-ad-tracking value is left
                // out of both the bundle and a new app record.
                if (!eventDatabase.getBoolean(null, adTracking)) {
                    bundleBuilder.setLimitAdTracking(connectionInfo.limitAdTracking);
                }
                if (appContext.isDebug()) {
                    bundleBuilder.getAppId();
                    if (!TextUtils.isEmpty(null)) {
                        bundleBuilder.clearAppId();
                        throw null;
                    }
                }

                requireComponent(database);
                AppRecord appRecord = database.getAppRecord(connectionInfo.appId);
                // A missing app record is created from the request with zeroed daily, upload and
                // error counters and saved in the same transaction.
                if (appRecord == null) {
                    appRecord = new AppRecord(appContext, connectionInfo.appId);
                    appRecord.setRandomId(generateRandomId(consentStatus));
                    appRecord.setFirebaseInstanceId(connectionInfo.firebaseInstanceId);
                    appRecord.setGmpAppId(connectionInfo.gmpAppId);

                    if (consentStatus.isGranted(adStorage)) {
                        appRecord.setAdId(backoffs.getAdId(connectionInfo.appId));
                    }

                    appRecord.setDailyCount(0L);
                    appRecord.setUploadCount(0L);
                    appRecord.setErrorCount(0L);
                    appRecord.setAppVersion(connectionInfo.appVersion);
                    appRecord.setSdkVersion(connectionInfo.sdkVersion);
                    appRecord.setAppInstanceId(connectionInfo.appInstanceId);
                    appRecord.setInstallTime(connectionInfo.installTime);
                    appRecord.setSessionId(connectionInfo.sessionId);
                    appRecord.setCheckBlocked(connectionInfo.checkBlockedEvents);
                    if (!getUploadHelper().getBoolean(null, adTracking)) {
                        appRecord.setLimitAdTracking(connectionInfo.limitAdTracking);
                    }
                    appRecord.setAppSettings(connectionInfo.appSettings);
                    requireComponent(database);
                    database.upsertAppRecord(appRecord);
                }

                // The stored ad id goes into the bundle only when ANALYTICS_STORAGE is granted,
                // separate from the AD_STORAGE check above.
                if (consentStatus.isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    if (!TextUtils.isEmpty(appRecord.getAdId())) {
                        String adId = appRecord.getAdId();
                        Trace.checkNotNull(adId);
                        bundleBuilder.setAdId(adId);
                    }
                }

                if (!TextUtils.isEmpty(appRecord.getGmpAppId())) {
                    String gmpAppId = appRecord.getGmpAppId();
                    Trace.checkNotNull(gmpAppId);
                    bundleBuilder.setGmpAppId(gmpAppId);
                }

                requireComponent(database);
                List<UserPropertyRecord> properties = database.getUserProperties(connectionInfo.appId);
                // Every stored user property becomes a user attribute, including any "_ltv_" value
                // written earlier in this transaction.
                for (int index = 0; index < properties.size(); index++) {
                    UserAttributeBuilder builder = UserAttribute.newBuilder();
                    requireComponent(codec);
                    codec.setUserAttribute(builder, properties.get(index).value);
                    builder.setName(properties.get(index).name);
                    builder.setTimestamp(properties.get(index).timestamp);
                    bundleBuilder.addUserAttribute(builder);
                }

                boolean metadataStored;
                long metadataFingerprint = 0L;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    AppDatabase metaDatabase = database;
                    requireComponent(metaDatabase);
                    Bundle2 bundle = (Bundle2) bundleBuilder.build();
                    metaDatabase.ensureOpen();
                    metaDatabase.ensureWritable();
                    Trace.checkNotNull(bundle);
                    Trace.checkNotEmpty(bundle.getAppId());
                    // The same serialized bytes are both hashed and stored, so equal metadata
                    // always gives the same fingerprint.
                    byte[] bundleBytes = bundle.toByteArray();

                    AnalyticsHelper metaCodec = metaDatabase.controller.codec;
                    requireComponent(metaCodec);
                    metadataFingerprint = metaCodec.md5Hash(bundleBytes);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("app_id", bundle.getAppId());
                    contentValues.put("metadata_fingerprint", Long.valueOf(metadataFingerprint));
                    contentValues.put("metadata", bundleBytes);

                    try {
                        // Conflict algorithm 4 is SQLiteDatabase.CONFLICT_IGNORE, so a conflicting
                        // metadata row already present is kept and no error is raised.
                        metaDatabase.getWritableDb().insertWithOnConflict("raw_events_metadata", null, contentValues, 4);
                    } catch (SQLiteException sqliteException) {
                        metaDatabase.runtime.getLogger().error()
                                .log("Error storing raw event metadata. appId", Logger.sanitize(bundle.getAppId()), sqliteException);
                        // SQLiteException is unchecked, so it skips the IOException handler below,
                        // ends the transaction through the finally block, and reaches the outer
                        // rethrow.
                        throw sqliteException;
                    }
                    metadataStored = true;
                } catch (IOException e) {
                    getLogger().error()
                            .log("Data loss. Failed to insert raw event metadata. appId", Logger.sanitize(bundleBuilder.getAppId()), e);
                    metadataStored = false;
                }

                // The raw event is written only after its metadata, so every stored event has a
                // fingerprint pointing at a metadata row.
                if (metadataStored) {
                    requireComponent(database);

                    boolean hasRealtimeParam = false;
                    // An "_r" parameter, such as the one added in debug mode, always makes the row
                    // realtime.
                    for (String key : eventRecord.params.values.keySet()) {
                        if ("_r".equals(key)) {
                            hasRealtimeParam = true;
                            break;
                        }
                    }
                    // events without "_r" are realtime only as conversions within the limit
                    int realtime = 1;
                    // Without "_r", a row is realtime only for a conversion event while today's
                    // conversion count is still below MAX_CONVERSION_EVENTS. For example, a limit
                    // of 10 with 10 already counted gives 0.
                    if (!hasRealtimeParam) {
                        requireComponent(configCache);
                        boolean isConversionEvent = configCache.isConversionEvent(eventRecord.appId, eventRecord.name);
                        requireComponent(database);
                        EventCounts conversionCounts = database.countConversions(getSessionDayNumber(), eventRecord.appId, false, false);
                        if (!isConversionEvent || conversionCounts.conversionCount >= getUploadHelper().getIntValue(eventRecord.appId, ConfigFlags.MAX_CONVERSION_EVENTS)) {
                            realtime = 0;
                        }
                    }

                    AppDatabase rawDatabase = database;
                    rawDatabase.ensureOpen();
                    rawDatabase.ensureWritable();
                    Trace.checkNotNull(eventRecord);
                    Trace.checkNotEmpty(eventRecord.appId);

                    AnalyticsHelper rawCodec = rawDatabase.controller.codec;
                    requireComponent(rawCodec);
                    byte[] eventBytes = rawCodec.toProtoEvent(eventRecord).toByteArray();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("app_id", eventRecord.appId);
                    contentValues.put("name", eventRecord.name);
                    contentValues.put("timestamp", Long.valueOf(eventRecord.timestamp));
                    // This fingerprint joins the event row to its raw_events_metadata row.
                    contentValues.put("metadata_fingerprint", Long.valueOf(metadataFingerprint));
                    contentValues.put("data", eventBytes);
                    contentValues.put("realtime", Integer.valueOf(realtime));
                    try {
                        // insert returns -1 on failure without throwing; that case is logged, and
                        // backoffTime is left unchanged.
                        if (rawDatabase.getWritableDb().insert("raw_events", null, contentValues) == -1L) {
                            rawDatabase.runtime.getLogger().error()
                                    .log("Failed to insert raw event (got -1). appId", Logger.sanitize(eventRecord.appId));
                        } else {
                            backoffTime = 0L;
                        }
                    } catch (SQLiteException sqliteException) {
                        rawDatabase.runtime.getLogger().error()
                                .log("Error storing raw event. appId", Logger.sanitize(eventRecord.appId), sqliteException);
                    }
                }
                requireComponent(database);
                // Marks the transaction successful only on the normal path; the event quota exits
                // above mark it themselves before returning.
                database.setTransactionSuccessful();
            } finally {
                requireComponent(database);
                // Runs on every path, including early returns and exceptions, so the transaction
                // never stays open.
                this.database.endTransaction();
            }

            // Upload scheduling happens only after the transaction has ended.
            scheduleUpload();
            getLogger().verbose()
                    .log("Background event processing time, ms", (System.nanoTime() - startTimeNanos + 500000L) / 1000000L);
        } catch (Throwable throwable) {
            // Wraps any Throwable so the method does not declare checked exceptions.
            throw rethrowUnchecked(throwable);
        }
    }
}

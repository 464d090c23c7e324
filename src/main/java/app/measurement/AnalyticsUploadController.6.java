/*
 * Turns one batch of stored raw measurement events for an app into a compressed upload bundle, all
 * inside a single database transaction. processRawEvents reads the batch through RawEventBatch and
 * drops blocked events. It then marks conversion and real-time params, validates value and
 * currency, and pairs nearby "_e" and "_vs" events. Next it computes engagement totals,
 * timestamps, audience results and optional sampling on a BundleBuilder. The finished bundle goes
 * into the "queue" table, and the raw rows it came from are deleted along with unreferenced raw
 * event metadata. The database, config cache, codec and audience evaluator fields are passed to
 * checkInitialized before they are used.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import common.Checks;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.model.Bundle2;
import app.model.BundleBuilder;
import app.model.ConfigValue;
import model.EventBuilder;
import model.EventParam;
import model.EventParamBuilder;
import model.MessageBuilder;
import model.RawEvent;
import model.UserProperty;
import model.UserPropertyBuilder;
import com.google.android.gms.common.util.DefaultClock;

/**
 * Holds the collaborators that processRawEvents reads and writes. instance is volatile, so a
 * reference assigned on one thread is seen by other threads without extra locking.
 */
public final class AnalyticsUploadController implements BundleSink {
    public static volatile AnalyticsUploadController instance;
    public AppStateMonitor stateMonitor;
    public AudienceEvaluator connectivity;
    public List listeners;
    public String lastAppId;
    public BundleDatabase database;
    public BundleCache bundleCache;
    public List pendingEvents;
    public FileChannel fileChannel;
    /**
     * Wraps this controller in an EventForwarder and is handed to reportError when a blocked event
     * is dropped.
     */
    public final ConnectionCallback eventSink = new EventForwarder(this);
    public final AppContext appContext;
    /**
     * Passed to queryRawEvents together with upperBound, so it limits which raw events land in the
     * batch.
     */
    public long lastBundleTime;
    public final AnalyticsHelper codec;
    public final AppConfigStore configCache;

    /**
     * Reads a batch of raw events, turns them into one bundle and queues it for upload.
     * Returns false when there were no raw events to bundle.
     */
    public final boolean processRawEvents(String appId, long upperBound) {
        // Every database step below runs inside this one transaction, including the queue insert
        // and the raw row deletes. The finally block ends it on every path, and only the two
        // return paths mark it successful first.
        checkInitialized(database);
        database.beginTransaction();
        try {
            // The batch collects the query results: events, metadata used as the bundle template,
            // and rowIds, which are deleted once the bundle is stored.
            RawEventBatch batch = new RawEventBatch(this);
            checkInitialized(database);
            database.queryRawEvents(null, upperBound, lastBundleTime, batch);
            List events = batch.events;
            // A null or empty batch still commits the transaction and returns false, with no
            // bundle queued and no rows deleted.
            if (events == null || events.isEmpty()) {
                checkInitialized(database);
                database.setTransactionSuccessful();
                return false;
            }
            // The batch metadata becomes the bundle template. Its events are cleared so that only
            // events kept by the loop below are added back.
            BundleBuilder bundle = (BundleBuilder) batch.metadata.toBuilder();
            bundle.clearEvents();
            // 1 once an event of this bundle stays flagged as real-time
            int hasRealtime = 0;
            // keptCount is the index the current event will take in the bundle, because blocked
            // events are skipped without being added. The pending indexes store it so a merged
            // event can replace the earlier entry in place.
            int keptCount = 0;
            // These hold the last unmatched "_e" and "_vs" events and their bundle indexes; each
            // waits for a partner of the other name within one second.
            EventBuilder pendingEngagement = null;
            int pendingEngagementIndex = -1;
            EventBuilder pendingScreenView = null;
            int pendingScreenViewIndex = -1;
            for (int index = 0; index < batch.events.size(); index++) {
                EventBuilder event = (EventBuilder) ((RawEvent) batch.events.get(index)).toBuilder();
                checkInitialized(configCache);
                // Blocked events are logged and skipped, so they never reach the bundle,
                // batch.events or keptCount.
                if (configCache.isEventBlocked(batch.metadata.getAppId(), event.getName())) {
                    getLogger().warn()
                            .log("Dropping blocked raw event. appId", AppLogger.safeId(batch.metadata.getAppId()),
                            appContext.getNameFormatter().formatEventName(event.getName()));
                    checkInitialized(configCache);
                    // An error with code 11 and the event name is reported through eventSink only
                    // when the app itself is not blocked, error reporting is not suppressed for
                    // it, and the dropped event is not "_err".
                    if (!configCache.isAppBlocked(batch.metadata.getAppId())) {
                        checkInitialized(configCache);
                        if (!configCache.isErrorReportingSuppressed(batch.metadata.getAppId())
                                && !"_err".equals(event.getName())) {
                            getServices().reportError(eventSink, batch.metadata.getAppId(), 11, "_ev", event.getName(), 0);
                        }
                    }
                    continue;
                }
                // Events whose name equals the full form mapped from "_ai" are renamed to "_ai"
                // before any later check, so the config lookups below use the short name.
                if (event.getName().equals(EventNameMapping.fullNameOf("_ai"))) {
                    event.setName("_ai");
                    getLogger().verbose().log("Renaming ad_impression to _ai");
                    // The param scan runs only when the logger tag is loggable at level 5
                    // (Log.WARN). Each "ad_platform" param with a matching string value logs one
                    // warning.
                    if (Log.isLoggable(getLogger().getTag(), 5)) {
                        for (int i = 0; i < event.getParamCount(); i++) {
                            if ("ad_platform".equals(event.getParam(i).getName())
                                    && !TextUtils.isEmpty(event.getParam(i).getStringValue())
                                    && "admob".equalsIgnoreCase(event.getParam(i).getStringValue())) {
                                getLogger().userWarning()
                                        .log("AdMob ad impression logged from app. Potentially duplicative.");
                            }
                        }
                    }
                }

                checkInitialized(configCache);
                // Config decides conversions. Events named "_in", "_ui" or "_ug" are marked too,
                // but isConversion stays false for them, so they gain "_r" but never a new "_c"
                // and skip the conversion limit and value checks.
                boolean isConversion = configCache.isConversionEvent(batch.metadata.getAppId(), event.getName());
                boolean markEvent = isConversion;
                if (!isConversion) {
                    checkInitialized(codec);
                    String eventName = event.getName();
                    Checks.checkNotEmpty(eventName);
                    switch (eventName) {
                        case "_in":
                        case "_ui":
                        case "_ug":
                            markEvent = true;
                            break;
                        default:
                            break;
                    }
                }
                if (markEvent) {
                    boolean hasConversionParam = false;
                    boolean hasRealtimeParam = false;
                    // Existing "_c" and "_r" params are forced to integer 1 in place. The flags
                    // record which ones were present, so they are not added a second time.
                    for (int i = 0; i < event.getParamCount(); i++) {
                        if ("_c".equals(event.getParam(i).getName())) {
                            EventParamBuilder param = (EventParamBuilder) event.getParam(i).toBuilder();
                            param.setIntValue(1L);
                            event.setParam(i, (EventParam) param.build());
                            hasConversionParam = true;
                        } else if ("_r".equals(event.getParam(i).getName())) {
                            EventParamBuilder param = (EventParamBuilder) event.getParam(i).toBuilder();
                            param.setIntValue(1L);
                            event.setParam(i, (EventParam) param.build());
                            hasRealtimeParam = true;
                        }
                    }
                    // A missing "_c" is added only for configured conversions, while a missing
                    // "_r" is added to every marked event.
                    if (!hasConversionParam && isConversion) {
                        getLogger().verbose().log("Marking event as conversion",
                                appContext.getNameFormatter().formatEventName(event.getName()));
                        EventParamBuilder param = EventParam.newBuilder();
                        param.setName("_c");
                        param.setIntValue(1L);
                        event.addParam(param);
                    }
                    if (!hasRealtimeParam) {
                        getLogger().verbose().log("Marking event as real-time",
                                appContext.getNameFormatter().formatEventName(event.getName()));
                        EventParamBuilder param = EventParam.newBuilder();
                        param.setName("_r");
                        param.setIntValue(1L);
                        event.addParam(param);
                    }
                    // If the day's real-time count for this app exceeds the configured limit, "_r"
                    // is stripped again; otherwise the bundle is flagged has_realtime. Example:
                    // with limit 10, a count of 11 strips it and a count of 10 keeps it, because
                    // the test is strictly greater.
                    checkInitialized(database);
                    if (database.getDailyCounts(getSessionDayNumber(), batch.metadata.getAppId(), false, true).realtimeEvents
                            > getConfig().getInt(batch.metadata.getAppId(), ConfigFlags.realtimeEventLimit)) {
                        removeNamedField(event, "_r");
                    } else {
                        hasRealtime = 1;
                    }
                    // Over the daily conversion limit the "_c" marker is dropped. It is removed
                    // outright if an "_err" param already exists; otherwise it is rewritten in
                    // place as "_err" with value 10, keeping the rest of the cloned param.
                    if (EventNames.canBeConversion(event.getName()) && isConversion) {
                        checkInitialized(database);
                        if (database.getDailyCounts(getSessionDayNumber(), batch.metadata.getAppId(), true, false).conversions
                                > getConfig().getInt(batch.metadata.getAppId(), ConfigFlags.conversionLimit)) {
                            getLogger().warn()
                                    .log("Too many conversions. Not logging as conversion. appId",
                                    AppLogger.safeId(batch.metadata.getAppId()));
                            MessageBuilder conversionParam = null;
                            boolean hasErrorParam = false;
                            int conversionIndex = -1;
                            // If several "_c" params exist, the last one's index is used, since
                            // the loop keeps overwriting conversionIndex.
                            for (int i = 0; i < event.getParamCount(); i++) {
                                EventParam param = event.getParam(i);
                                if ("_c".equals(param.getName())) {
                                    conversionParam = (EventParamBuilder) param.toBuilder();
                                    conversionIndex = i;
                                } else if ("_err".equals(param.getName())) {
                                    hasErrorParam = true;
                                }
                            }
                            if (hasErrorParam && conversionParam != null) {
                                event.removeParam(conversionIndex);
                            } else if (conversionParam != null) {
                                // turn the conversion marker into an error marker
                                EventParamBuilder errorParam = (EventParamBuilder) conversionParam.clone();
                                errorParam.setName("_err");
                                errorParam.setIntValue(10L);
                                event.setParam(conversionIndex, (EventParam) errorParam.build());
                            } else {
                                getLogger().error()
                                        .log("Did not find conversion parameter. appId",
                                        AppLogger.safeId(batch.metadata.getAppId()));
                            }
                        }
                    }
                }

                if (isConversion) {
                    // Indexes are taken from a copy of the params made before any removal. At most
                    // one removal by index follows, so valueIndex still points at the value param.
                    ArrayList params = new ArrayList<>(event.getParamList());
                    int valueIndex = -1;
                    int currencyIndex = -1;
                    for (int i = 0; i < params.size(); i++) {
                        if ("value".equals(((EventParam) params.get(i)).getName())) {
                            valueIndex = i;
                        } else if ("currency".equals(((EventParam) params.get(i)).getName())) {
                            currencyIndex = i;
                        }
                    }
                    // A value param with neither an int nor a double is removed along with "_c",
                    // and error 18 naming "value" is attached. With no value param at all, nothing
                    // here changes.
                    if (valueIndex != -1) {
                        if (!((EventParam) params.get(valueIndex)).hasIntValue()
                                && !((EventParam) params.get(valueIndex)).hasDoubleValue()) {
                            getLogger().userWarning().log("Value must be specified with a numeric type.");
                            event.removeParam(valueIndex);
                            removeNamedField(event, "_c");
                            addErrorEvent(event, 18, "value");
                        } else {
                            // the currency has to be three letters
                            boolean validCurrency = false;
                            // A currency is accepted only when it is present, exactly three chars
                            // long, and every code point is a letter. "USD" passes; "US1", "EURO"
                            // or a missing currency fail, which drops value and "_c" and attaches
                            // error 19.
                            if (currencyIndex != -1) {
                                String currency = ((EventParam) params.get(currencyIndex)).getStringValue();
                                if (currency.length() == 3) {
                                    validCurrency = true;
                                    int codePoint;
                                    for (int i = 0; i < currency.length(); i += Character.charCount(codePoint)) {
                                        codePoint = currency.codePointAt(i);
                                        if (!Character.isLetter(codePoint)) {
                                            validCurrency = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!validCurrency) {
                                getLogger().userWarning()
                                        .log("Value parameter discarded. You must also supply a 3-letter ISO_4217 currency code in the currency parameter.");
                                event.removeParam(valueIndex);
                                removeNamedField(event, "_c");
                                addErrorEvent(event, 19, "currency");
                            }
                        }
                    }
                }

                // pair engagement and screen view events that are at most a second apart
                if ("_e".equals(event.getName())) {
                    checkInitialized(codec);
                    // An "_e" that already holds "_fr" takes no part in pairing and is removed in
                    // the pass after this loop.
                    if (AnalyticsHelper.findParam((RawEvent) event.build(), "_fr") == null) {
                        // Example: a pending "_vs" at 10000 ms and this "_e" at 10800 ms differ by
                        // 800, which is within 1000. They merge into a clone of the "_vs", and the
                        // clone replaces that earlier bundle entry. At 11500 ms the gap is 1500,
                        // so this "_e" becomes pending instead, as it also does when the merge
                        // fails.
                        if (pendingScreenView != null
                                && Math.abs(pendingScreenView.getTimestamp() - event.getTimestamp()) <= 1000L) {
                            EventBuilder screenView = (EventBuilder) pendingScreenView.clone();
                            if (mergeEngagementEvents(event, screenView)) {
                                bundle.setEvent(pendingScreenViewIndex, screenView);
                                pendingEngagement = null;
                                pendingScreenView = null;
                            } else {
                                pendingEngagement = event;
                                pendingEngagementIndex = keptCount;
                            }
                        } else {
                            pendingEngagement = event;
                            pendingEngagementIndex = keptCount;
                        }
                    }
                } else if ("_vs".equals(event.getName())) {
                    checkInitialized(codec);
                    // Mirror of the "_e" case: a "_vs" without "_et" merges into a clone of the
                    // pending "_e", which replaces that earlier bundle entry, and both pending
                    // slots are cleared.
                    if (AnalyticsHelper.findParam((RawEvent) event.build(), "_et") == null) {
                        if (pendingEngagement != null
                                && Math.abs(pendingEngagement.getTimestamp() - event.getTimestamp()) <= 1000L) {
                            EventBuilder engagement = (EventBuilder) pendingEngagement.clone();
                            if (mergeEngagementEvents(engagement, event)) {
                                bundle.setEvent(pendingEngagementIndex, engagement);
                                pendingScreenView = null;
                                pendingEngagement = null;
                            } else {
                                pendingScreenView = event;
                                pendingScreenViewIndex = keptCount;
                            }
                        } else {
                            pendingScreenView = event;
                            pendingScreenViewIndex = keptCount;
                        }
                    }
                }
                // Writing the edited event back keeps batch.events in line with what was bundled.
                // The current event is added even after a successful merge.
                batch.events.set(index, (RawEvent) event.build());
                keptCount++;
                bundle.addEvent(event);
            }

            // Second pass over the kept events. "_e" events carrying "_fr" are removed, and i
            // steps back so the shifted next event is not skipped. Positive integer "_et" values
            // are summed: values 500, -20 and 300 give engagementTime 800.
            long engagementTime = 0L;
            for (int i = 0; i < keptCount; i++) {
                RawEvent rawEvent = bundle.getEvent(i);
                if ("_e".equals(rawEvent.getName())) {
                    checkInitialized(codec);
                    if (AnalyticsHelper.findParam(rawEvent, "_fr") != null) {
                        bundle.removeEvent(i);
                        keptCount--;
                        i--;
                        continue;
                    }
                }
                checkInitialized(codec);
                EventParam engagementParam = AnalyticsHelper.findParam(rawEvent, "_et");
                if (engagementParam != null) {
                    Long value;
                    if (engagementParam.hasIntValue()) {
                        value = engagementParam.getIntValue();
                    } else {
                        value = null;
                    }
                    if (value != null && value > 0L) {
                        engagementTime += value;
                    }
                }
            }
            // The total is applied with false first. A second call with true follows only when a
            // "_sid" user property is in the bundle.
            bumpEngagementProperty(bundle, engagementTime, false);
            // Any "_s" event in the bundle deletes the stored "_se" user property once, before the
            // bundle's own "_se" is checked.
            for (Object rawEvent : bundle.getEventList()) {
                if ("_s".equals(((RawEvent) rawEvent).getName())) {
                    checkInitialized(database);
                    database.deleteUserProperty(bundle.getAppId(), "_se");
                    break;
                }
            }
            // Without "_sid", a "_se" property in the bundle is removed and logged as an error.
            if (AnalyticsHelper.findUserPropertyIndex(bundle, "_sid") >= 0) {
                bumpEngagementProperty(bundle, engagementTime, true);
            } else {
                int sessionEngagementIndex = AnalyticsHelper.findUserPropertyIndex(bundle, "_se");
                if (sessionEngagementIndex >= 0) {
                    bundle.removeUserProperty(sessionEngagementIndex);
                    getLogger().error()
                            .log("Session engagement user property is in the bundle without session ID. appId",
                            AppLogger.safeId(batch.metadata.getAppId()));
                }
            }

            AnalyticsHelper helper = codec;
            checkInitialized(helper);
            helper.context.getLogger().verbose()
                    .log("Checking account type status for ad personalization signals");
            AppConfigStore ownerConfig = helper.owner.configCache;
            checkInitialized(ownerConfig);
            // "_npa" is set only when the account type check is enabled for the app, its stored
            // metadata reports a restricted account, and the device state is limited.
            if (ownerConfig.isAccountTypeCheckEnabled(bundle.getAppId())) {
                BundleDatabase ownerDatabase = helper.owner.database;
                checkInitialized(ownerDatabase);
                AppMetadata accountMetadata = ownerDatabase.getAppMetadata(bundle.getAppId());
                if (accountMetadata != null && accountMetadata.hasRestrictedAccount()
                        && helper.context.getDeviceState().isLimited()) {
                    helper.context.getLogger().info()
                            .log("Turning off ad personalization due to account type");
                    UserPropertyBuilder npaBuilder = UserProperty.newBuilder();
                    npaBuilder.setName("_npa");
                    npaBuilder.setTimestamp(helper.context.getDeviceState().getTimestamp());
                    npaBuilder.setIntValue(1L);
                    UserProperty npa = (UserProperty) npaBuilder.build();
                    // Replaces the first existing "_npa" user property with the new value 1, or
                    // appends it when none exists, so this step never adds a second "_npa".
                    int i = 0;
                    while (true) {
                        if (i >= bundle.getUserPropertyCount()) {
                            bundle.addUserProperty(npa);
                            break;
                        }
                        if ("_npa".equals(bundle.getUserProperty(i).getName())) {
                            bundle.setUserProperty(i, npa);
                            break;
                        }
                        i++;
                    }
                }
            }

            // Starting from these extreme values lets the first event set both bounds: events at
            // 3000, 1000 and 2000 ms give start 1000 and end 3000. A bundle with no events keeps
            // both extremes and is not stored below.
            bundle.setStartTimestamp(Long.MAX_VALUE);
            bundle.setEndTimestamp(Long.MIN_VALUE);
            for (int i = 0; i < bundle.getEventCount(); i++) {
                RawEvent rawEvent = bundle.getEvent(i);
                if (rawEvent.getTimestamp() < bundle.getStartTimestamp()) {
                    bundle.setStartTimestamp(rawEvent.getTimestamp());
                }
                if (rawEvent.getTimestamp() > bundle.getEndTimestamp()) {
                    bundle.setEndTimestamp(rawEvent.getTimestamp());
                }
            }
            // Audience results are rebuilt from scratch and need the final start and end
            // timestamps, so this must follow the loop above. Sampling below may still remove
            // events after evaluation.
            bundle.clearAudienceResults();
            bundle.clearAudienceFilters();
            AudienceEvaluator evaluator = connectivity;
            checkInitialized(evaluator);
            bundle.addAllAudienceResults(evaluator.evaluate(bundle.getAppId(), bundle.getEventList(),
                    bundle.getUserPropertyList(), bundle.getStartTimestamp(), bundle.getEndTimestamp()));

            // When sampling is on, each event is rebuilt and either kept in sampledEvents or
            // dropped. aggregates caches one EventAggregate per name, and every cached entry is
            // saved back at the end.
            if (getConfig().isSamplingEnabled(batch.metadata.getAppId())) {
                HashMap aggregates = new HashMap<>();
                ArrayList sampledEvents = new ArrayList<>();
                SecureRandom random = getServices().getSecureRandom();
                for (int i = 0; i < bundle.getEventCount(); i++) {
                    EventBuilder sampled = (EventBuilder) bundle.getEvent(i).toBuilder();
                    // "_ep" events use the aggregate of their "_en" base name. They are kept only
                    // if that aggregate exists and has no lastEventId, and they copy a
                    // lastSampleRate above 1 as "_sr" and a true exemption as "_efs". Otherwise
                    // they drop out of sampledEvents.
                    if (sampled.getName().equals("_ep")) {
                        checkInitialized(codec);
                        String baseName = (String) AnalyticsHelper.getParamValue((RawEvent) sampled.build(), "_en");
                        EventAggregate aggregate = (EventAggregate) aggregates.get(baseName);
                        if (aggregate == null) {
                            checkInitialized(database);
                            String sampledAppId = batch.metadata.getAppId();
                            Checks.checkNotNull(baseName);
                            aggregate = database.getEventAggregate(sampledAppId, baseName);
                            if (aggregate != null) {
                                aggregates.put(baseName, aggregate);
                            }
                        }
                        if (aggregate != null && aggregate.lastEventId == null) {
                            Long lastSampleRate = aggregate.lastSampleRate;
                            if (lastSampleRate != null && lastSampleRate > 1L) {
                                checkInitialized(codec);
                                AnalyticsHelper.putParam(sampled, "_sr", aggregate.lastSampleRate);
                            }
                            Boolean exempt = aggregate.lastExemptFromSampling;
                            if (exempt != null && exempt) {
                                checkInitialized(codec);
                                AnalyticsHelper.putParam(sampled, "_efs", 1L);
                            }
                            sampledEvents.add((RawEvent) sampled.build());
                        }
                        bundle.setEvent(i, sampled);
                        continue;
                    }

                    // The offset used for day numbering comes from config. An empty value, or one
                    // that fails to parse, leaves it at 0; a parse failure also logs a warning.
                    checkInitialized(configCache);
                    String sampledAppId = batch.metadata.getAppId();
                    String offsetValue = configCache.getConfigValue(sampledAppId,
                            "measurement.account.time_zone_offset_minutes");
                    long timeZoneOffset = 0L;
                    if (!TextUtils.isEmpty(offsetValue)) {
                        try {
                            timeZoneOffset = Long.parseLong(offsetValue);
                        } catch (NumberFormatException e) {
                            configCache.context.getLogger().warn()
                                    .log("Unable to parse timezone offset. appId", AppLogger.safeId(sampledAppId), e);
                        }
                    }

                    long eventDay = getServices().toDayNumber(sampled.getTimestamp(), timeZoneOffset);
                    RawEvent sampledEvent = (RawEvent) sampled.build();
                    Long one = 1L;
                    // debug events are never sampled
                    boolean isDebugEvent = false;
                    if (!TextUtils.isEmpty("_dbg")) {
                        for (Object paramObject : sampledEvent.getParams()) {
                            EventParam param = (EventParam) paramObject;
                            if ("_dbg".equals(param.getName())) {
                                isDebugEvent = one.equals(param.getIntValue());
                                break;
                            }
                        }
                    }
                    int sampleRate;
                    if (isDebugEvent) {
                        sampleRate = 1;
                    } else {
                        checkInitialized(configCache);
                        sampleRate = configCache.getSampleRate(batch.metadata.getAppId(), sampled.getName());
                    }

                    // A zero or negative rate is logged, and the event is kept unchanged without
                    // any aggregate lookup or update.
                    if (sampleRate <= 0) {
                        getLogger().warn()
                                .log("Sample rate must be positive. event, rate", sampled.getName(), sampleRate);
                        sampledEvents.add((RawEvent) sampled.build());
                        bundle.setEvent(i, sampled);
                        continue;
                    }
                    // With no cached or stored aggregate, one is built from the event's name and
                    // timestamp with counts of 1, so sampling can proceed.
                    EventAggregate aggregate = (EventAggregate) aggregates.get(sampled.getName());
                    if (aggregate == null) {
                        checkInitialized(database);
                        aggregate = database.getEventAggregate(batch.metadata.getAppId(), sampled.getName());
                        if (aggregate == null) {
                            getLogger().warn()
                                    .log("Event being bundled has no eventAggregate. appId, eventName",
                                    batch.metadata.getAppId(), sampled.getName());
                            aggregate = new EventAggregate(batch.metadata.getAppId(), sampled.getName(), 1L, 1L, 1L,
                                    sampled.getTimestamp(), 0L, null, null, null, null);
                        }
                    }
                    checkInitialized(codec);
                    Long eventId = (Long) AnalyticsHelper.getParamValue((RawEvent) sampled.build(), "_eid");
                    boolean hasEventId = eventId != null;
                    // For rate N, nextInt(N) returns 0 with chance 1 in N, so rate 10 keeps about
                    // one event in ten. A kept event is tagged "_sr" 10, and its timestamp and day
                    // are recorded as last sampled.
                    if (sampleRate != 1) {
                        if (random.nextInt(sampleRate) == 0) {
                            checkInitialized(codec);
                            Long rate = (long) sampleRate;
                            AnalyticsHelper.putParam(sampled, "_sr", rate);
                            sampledEvents.add((RawEvent) sampled.build());
                            if (hasEventId) {
                                aggregate = aggregate.withSamplingInfo(null, rate, null);
                            }
                            aggregates.put(sampled.getName(), aggregate.withLastSampled(sampled.getTimestamp(), eventDay));
                        } else {
                            // A losing draw still keeps the event when its day differs from the
                            // last sampled day, or from the previous timestamp's day if none is
                            // stored. Example: last sampled day 19000 and event day 19001 keep it
                            // with "_efs" 1 and "_sr". Equal days drop it, recording its "_eid"
                            // when present.
                            Long lastSampledDay = aggregate.lastSampledDay;
                            long previousDay;
                            if (lastSampledDay != null) {
                                previousDay = lastSampledDay;
                            } else {
                                previousDay = getServices().toDayNumber(sampled.getPreviousTimestamp(), timeZoneOffset);
                            }
                            if (previousDay != eventDay) {
                                // first event of a new day is exempt from sampling
                                checkInitialized(codec);
                                AnalyticsHelper.putParam(sampled, "_efs", 1L);
                                checkInitialized(codec);
                                Long rate = (long) sampleRate;
                                AnalyticsHelper.putParam(sampled, "_sr", rate);
                                sampledEvents.add((RawEvent) sampled.build());
                                if (hasEventId) {
                                    aggregate = aggregate.withSamplingInfo(null, rate, Boolean.TRUE);
                                }
                                aggregates.put(sampled.getName(), aggregate.withLastSampled(sampled.getTimestamp(), eventDay));
                            } else if (hasEventId) {
                                aggregates.put(sampled.getName(), aggregate.withSamplingInfo(eventId, null, null));
                            }
                        }
                        bundle.setEvent(i, sampled);
                    } else {
                        // Rate 1 keeps every event. An event with an "_eid" also clears any
                        // leftover sampling info on its aggregate.
                        sampledEvents.add((RawEvent) sampled.build());
                        if (hasEventId && (aggregate.lastEventId != null || aggregate.lastSampleRate != null
                                || aggregate.lastExemptFromSampling != null)) {
                            EventAggregate cleared = aggregate.withSamplingInfo(null, null, null);
                            aggregates.put(sampled.getName(), cleared);
                        }
                        bundle.setEvent(i, sampled);
                    }
                }
                // The event list is replaced only when something was dropped, so an unsampled
                // bundle keeps its events in their original order.
                if (sampledEvents.size() < bundle.getEventCount()) {
                    bundle.clearEvents();
                    bundle.addAllEvents(sampledEvents);
                }
                // Every touched aggregate is saved, including those keyed by an "_ep" base name.
                for (Object entryObject : aggregates.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    checkInitialized(database);
                    database.saveEventAggregate((EventAggregate) entry.getValue());
                }
            }

            String bundleAppId = batch.metadata.getAppId();
            checkInitialized(database);
            // Without stored app metadata the bundle gets no previous-bundle links or index, but
            // it is still stored below if it has events.
            AppMetadata metadata = database.getAppMetadata(bundleAppId);
            if (metadata == null) {
                getLogger().error()
                        .log("Bundling raw events w/o app info. appId", AppLogger.safeId(batch.metadata.getAppId()));
            } else if (bundle.getEventCount() > 0) {
                // The previous start comes from the last stored start. The previous end uses the
                // last stored end and falls back to the last start when that end is 0. Example:
                // last start 5000 and last end 0 give a previous start and end of 5000 each.
                long previousTimestamp = metadata.getLastBundleStartTimestamp();
                if (previousTimestamp != 0L) {
                    bundle.setPreviousBundleStartTimestamp(previousTimestamp);
                } else {
                    bundle.clearPreviousBundleStartTimestamp();
                }
                long previousEnd = metadata.getLastBundleEndTimestamp();
                if (previousEnd != 0L) {
                    previousTimestamp = previousEnd;
                }
                if (previousTimestamp != 0L) {
                    bundle.setPreviousBundleEndTimestamp(previousTimestamp);
                } else {
                    bundle.clearPreviousBundleEndTimestamp();
                }
                // The bundle index is the incremented stored counter cast to int. This bundle's
                // start and end become the next bundle's previous timestamps once the metadata is
                // saved.
                metadata.incrementBundleIndex();
                bundle.setBundleIndex((int) metadata.getBundleIndex());
                metadata.setLastBundleStartTimestamp(bundle.getStartTimestamp());
                metadata.setLastBundleEndTimestamp(bundle.getEndTimestamp());
                String instanceId = metadata.getInstanceId();
                if (instanceId != null) {
                    bundle.setInstanceId(instanceId);
                } else {
                    bundle.clearInstanceId();
                }
                checkInitialized(database);
                database.saveAppMetadata(metadata);
            }

            // The config version is taken from the measurement config when it has one. It is -1
            // when the batch's version info is empty, and otherwise it stays unset and a warning
            // is logged.
            if (bundle.getEventCount() > 0) {
                checkInitialized(configCache);
                ConfigValue config = configCache.getMeasurementConfig(batch.metadata.getAppId());
                if (config != null && config.hasVersion()) {
                    bundle.setConfigVersion(config.getVersion());
                } else if (TextUtils.isEmpty(batch.metadata.getVersionInfo())) {
                    bundle.setConfigVersion(-1L);
                } else {
                    getLogger().warn()
                            .log("Did not find measurement config or missing version info. appId",
                            AppLogger.safeId(batch.metadata.getAppId()));
                }
                BundleDatabase store = database;
                checkInitialized(store);
                Bundle2 finished = (Bundle2) bundle.build();
                store.assertOnWorkerThread();
                store.assertInitialized();
                Checks.checkNotNull(finished);
                Checks.checkNotEmpty(finished.getAppId());
                Checks.checkState(finished.hasEndTimestamp());
                store.assertReady();
                // A bundle whose end timestamp lies more than the max upload span before or after
                // now is only logged; it is still stored.
                long now = ((DefaultClock) store.context.getClock()).currentTimeMillis();
                if (finished.getEndTimestamp() < now - MeasurementConfig.getMaxUploadTimeSpan()
                        || finished.getEndTimestamp() > MeasurementConfig.getMaxUploadTimeSpan() + now) {
                    store.context.getLogger().warn()
                            .log("Storing bundle outside of the max uploading time span. appId, now, timestamp",
                            AppLogger.safeId(finished.getAppId()), now, finished.getEndTimestamp());
                }
                // The serialized, compressed bytes go into one "queue" row with the app id, end
                // timestamp, has_realtime flag and, when set, the retry count. Compression and
                // insert failures are logged rather than rethrown, so the raw rows below are still
                // deleted and the transaction is committed.
                byte[] bundleBytes = finished.toByteArray();
                try {
                    AnalyticsHelper storeHelper = store.owner.codec;
                    checkInitialized(storeHelper);
                    byte[] compressed = storeHelper.compress(bundleBytes);
                    store.context.getLogger().verbose().log("Saving bundle, size", compressed.length);
                    ContentValues values = new ContentValues();
                    values.put("app_id", finished.getAppId());
                    values.put("bundle_end_timestamp", Long.valueOf(finished.getEndTimestamp()));
                    values.put("data", compressed);
                    values.put("has_realtime", Integer.valueOf(hasRealtime));
                    if (finished.hasRetryCount()) {
                        values.put("retry_count", Integer.valueOf(finished.getRetryCount()));
                    }
                    try {
                        if (store.getWritableDatabase().insert("queue", null, values) == -1L) {
                            store.context.getLogger().error()
                                    .log("Failed to insert bundle (got -1). appId", AppLogger.safeId(finished.getAppId()));
                        }
                    } catch (SQLiteException e) {
                        store.context.getLogger().error()
                                .log("Error storing bundle. appId", AppLogger.safeId(finished.getAppId()), e);
                    }
                } catch (IOException e) {
                    store.context.getLogger().error()
                            .log("Data loss. Failed to serialize bundle. appId", AppLogger.safeId(finished.getAppId()), e);
                }
            }

            BundleDatabase cleanup = database;
            checkInitialized(cleanup);
            List rowIds = batch.rowIds;
            Checks.checkNotNull(rowIds);
            cleanup.assertOnWorkerThread();
            cleanup.assertInitialized();
            // Builds an IN list from the batch row ids: ids 3, 7 and 9 give "rowid in (3,7,9)". A
            // deleted count that differs from the list size is only logged.
            StringBuilder where = new StringBuilder("rowid in (");
            for (int i = 0; i < rowIds.size(); i++) {
                if (i != 0) {
                    where.append(",");
                }
                where.append(((Long) rowIds.get(i)).longValue());
            }
            where.append(")");
            int deleted = cleanup.getWritableDatabase().delete("raw_events", where.toString(), null);
            if (deleted != rowIds.size()) {
                cleanup.context.getLogger().error()
                        .log("Deleted fewer rows from raw events table than expected", deleted, rowIds.size());
            }
            BundleDatabase metadataStore = database;
            checkInitialized(metadataStore);
            SQLiteDatabase sqlite = metadataStore.getWritableDatabase();
            try {
                // Removes this app's metadata rows whose fingerprint no longer appears in any raw
                // event, so it must run after the batch rows are deleted. A failure here is logged
                // and does not stop the commit.
                sqlite.execSQL("delete from raw_events_metadata where app_id=? and metadata_fingerprint not in (select distinct metadata_fingerprint from raw_events where app_id=?)",
                        new String[]{bundleAppId, bundleAppId});
            } catch (SQLiteException e) {
                metadataStore.context.getLogger().error()
                        .log("Failed to remove unused event metadata. appId", AppLogger.safeId(bundleAppId), e);
            }
            checkInitialized(database);
            database.setTransactionSuccessful();
            return true;
        } finally {
            // endTransaction runs on every path, and an exception reaches it without the
            // successful mark.
            checkInitialized(database);
            database.endTransaction();
        }
    }
}

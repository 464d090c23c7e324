/*
 * Runs analytics event processing and remote config fetching, shared through one lazily created
 * instance. The constructor builds and initializes the codec, fetcher and config-store components,
 * then hands the rest of setup to an init task on the task runner. processEvent runs on the
 * runner's thread: it drops events that lack an identifier or fail the safelist, then, in one
 * database transaction, handles timed-out, expired and newly triggered conditional user properties
 * around handling the event itself. fetchConfig builds a config URL from the record's ids and
 * queues a network task for it. Most component reads go through requireComponent, which throws
 * unless the component exists and reports ready.
 */
package app.measurement;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import collection.CompactMap;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import app.model.ConfigValue;
import model.EventBuilder;
import model.Field;
import model.FieldBuilder;
import app.model.Proto;
import model.ProtoBuilder;
import util.Trace;

public final class AnalyticsUploadController implements BundleSink {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance from
     * another thread.
     */
    public static volatile AnalyticsUploadController instance;

    public List listeners;
    public boolean initialized;
    public final AnalyticsHelper codec;

    public final AppConfigStore configCache;

    public final NetworkManager configFetcher;

    /**
     * Created empty in the constructor.
     */
    public final Map configsByApp;

    public final AppContext appContext;

    public final ConnectionCallback eventSink;

    public InstallReferrerReporter installReferrerReporter;

    public AudienceEvaluator connectivity;

    public final EventFilter eventFilter;

    public FileChannel fileChannel;

    public List pendingEvents;

    public List pendingCopy;

    public boolean uploadEnabled;

    /**
     * Starts at -1 in the constructor.
     */
    public long lastBundleTime;

    public long backoffTime;

    public int retryCount;

    public int fetchAttempts;

    public Clock clock;

    public FileLock dbLock;

    public boolean dbReady;

    public UploadTimes backoffs;

    /**
     * Set to true in fetchConfig just before the config request is queued; it stays unchanged if
     * the URL fails to parse.
     */
    public boolean fetchInProgress;

    public NetworkManager configBuilder;

    public AppLogger logger;

    public AppDatabase database;

    public boolean configLoaded;

    /**
     * Paired with listener: processEvent uses that screen info only when this id equals the
     * event's app id.
     */
    public String lastAppId;

    public ScreenInfo listener;

    /**
     * Each component's init runs before it is stored in its field, and the init task is submitted
     * last, so every final field is already assigned when the task is queued.
     */
    public AnalyticsUploadController(Setup setup, AppContext impl) {
        this.initialized = false;
        this.eventSink = new EventForwarder(this);
        this.appContext = AppContext.forContext(setup.context, null, null);
        this.lastBundleTime = -1L;
        this.eventFilter = new EventFilter(this);
        AnalyticsHelper helper = new AnalyticsHelper(this);
        helper.init();
        this.codec = helper;
        NetworkManager fetcher = new NetworkManager(this, 0);
        fetcher.init();
        this.configFetcher = fetcher;
        AppConfigStore store = new AppConfigStore(this);
        store.init();
        this.configCache = store;
        this.configsByApp = new HashMap();
        TaskRunner runner = this.getTaskRunner();
        runner.submit(new InitTask(this, setup, 9));
    }

    /**
     * Only the first field with a matching name is removed, and nothing happens if none matches;
     * with fields [a, b, a] and name "a", only index 0 goes and the later "a" stays.
     */
    public static final void removeNamedField(EventBuilder builder, String fieldName) {
        List existing = builder.getFieldList();
        int idx = 0;
        while (idx < existing.size()) {
            Field field = (Field) existing.get(idx);
            if (fieldName.equals(field.getName())) {
                builder.removeField(idx);
                return;
            }
            idx++;
        }
    }

    /**
     * Returns the same component it was given; the callers in this class ignore the return value
     * and use the check only for its exceptions.
     */
    public static final AbstractAnalyzer requireComponent(AbstractAnalyzer component) {
        if (component == null) {
            // A null component and a component that is not ready fail with different messages; the
            // second names the component's class.
            throw new IllegalStateException("Upload Component not created");
        }
        if (!component.ready) {
            Class clazz = component.getClass();
            String suffix = String.valueOf(clazz);
            throw new IllegalStateException("Component not initialized: ".concat(suffix));
        }
        return component;
    }

    // Adds "_err" and "_ev" fields unless the builder already carries an "_err" field.
    public static final void addErrorEvent(EventBuilder builder, int errorCode, String eventName) {
        // The scan stops at the first "_err" field, so an existing error code and its event name
        // are never overwritten or duplicated.
        List fields = builder.getFieldList();
        int idx = 0;
        while (idx < fields.size()) {
            Field field = (Field) fields.get(idx);
            if ("_err".equals(field.getName())) {
                return;
            }
            idx++;
        }
        FieldBuilder errBuilder = Field.newBuilder();
        errBuilder.setName("_err");
        errBuilder.setIntValue(Long.valueOf(errorCode));
        Field errField = (Field) errBuilder.build();
        FieldBuilder evBuilder = Field.newBuilder();
        evBuilder.setName("_ev");
        evBuilder.setStringValue(eventName);
        Field evField = (Field) evBuilder.build();
        // Whenever the builder's mutable flag is set, copyOnWrite runs and the flag is cleared
        // before the message is changed; the check repeats before the second add.
        if (builder.mutable) {
            builder.copyOnWrite();
            builder.mutable = false;
        }
        ProtoBuilder.addField((ProtoBuilder) builder.message, errField);
        if (builder.mutable) {
            builder.copyOnWrite();
            builder.mutable = false;
        }
        ProtoBuilder.addField((ProtoBuilder) builder.message, evField);
    }

    /**
     * True when either id is non-empty; for example, an empty first id and "X" as the second still
     * pass.
     */
    public static final boolean isValidRequest(AppRequest request) {
        return !TextUtils.isEmpty(request.gmpAppId) || !TextUtils.isEmpty(request.firebaseAppId);
    }

    /**
     * Both the context and its application context must be non-null, or requireNonNull throws
     * before any instance is made.
     */
    public static AnalyticsUploadController getInstance(Context context) {
        Objects.requireNonNull(context, "null reference");
        Objects.requireNonNull(context.getApplicationContext(), "null reference");
        Object guard = AnalyticsUploadController.class;
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (guard) {
                if (instance == null) {
                    Setup setup = new Setup(context);
                    instance = new AnalyticsUploadController(setup, null);
                }
            }
        }
        return instance;
    }

    @Override
    public final LogFormatter getLogger() {
        AppContext ctx = this.appContext;
        Objects.requireNonNull(ctx, "null reference");
        return ctx.getLogger();
    }

    /**
     * Must run on the task runner's thread with a non-empty app id on the record; the order of
     * steps below decides which events are handled and when.
     */
    public final void processEvent(Event event, AppRequest record) {
        Objects.requireNonNull(record, "null reference");
        Trace.assertNotEmpty(record.appId);
        TaskRunner services = this.getTaskRunner();
        services.checkThread();
        this.ensureInitialized();
        String appId = record.appId;
        Event adjusted = event;
        long ts = event.timestamp;
        Proto.ensureLoaded();
        EventDatabase helper = this.getUploadHelper();
        FlagCache condEnabled = Flags.CONDITIONAL_ENABLED;
        ScreenInfo screenInfo = null;
        // Only when this flag is on is the event rewritten with screen info; otherwise the
        // original event goes on unchanged.
        boolean gate = helper.isFlagEnabled(null, condEnabled);
        if (gate) {
            EventHolder holder = EventHolder.wrap(event);
            TaskRunner runner = this.getTaskRunner();
            runner.checkThread();
            ScreenInfo nv = this.listener;
            // Stored screen info belongs to lastAppId, so it is used only for a matching app;
            // otherwise null is passed.
            if (nv != null) {
                String nvId = this.lastAppId;
                if (nvId != null && nvId.equals(appId)) {
                    screenInfo = this.listener;
                }
            }
            EventNames.applyScreenInfo(screenInfo, holder.name, false);
            adjusted = holder.getEvent();
        }
        AbstractAnalyzer comp = this.codec;
        AnalyticsUploadController.requireComponent(comp);
        // Events without an identifier for this record are dropped without logging.
        if (!AnalyticsHelper.hasIdentifier(adjusted, record)) {
            return;
        }
        // For a record that is not safelisted, only the app record is updated and the event is
        // never stored.
        if (!record.safelisted) {
            this.updateAppRecord(record);
            return;
        }
        List safelist = record.safelistedEvents;
        // A null safelist lets every event through unchanged; with a list, unlisted names are
        // logged and dropped, and listed ones are rebuilt with "ga_safelisted" set to 1 and the
        // same name, origin and timestamp.
        if (safelist != null) {
            String name = adjusted.name;
            if (!safelist.contains(name)) {
                LogFormatter log = this.getLogger();
                log.warning.logThree("Dropping non-safelisted event. appId, event name, origin", appId, adjusted.name, adjusted.origin);
                return;
            }
            Bundle paramsBundle = adjusted.params.toBundle();
            paramsBundle.putLong("ga_safelisted", 1L);
            String name2 = adjusted.name;
            EventParams newParams = new EventParams(paramsBundle);
            String origin = adjusted.origin;
            long stamp = adjusted.timestamp;
            adjusted = new Event(name2, newParams, origin, stamp);
        }
        AppDatabase db = this.database;
        AnalyticsUploadController.requireComponent(db);
        // Everything below shares one transaction; it is marked successful only after the last
        // step, and the finally block always ends it, so an exception partway through leaves it
        // unmarked.
        db.beginTransaction();
        try {
            AppDatabase table = this.database;
            AnalyticsUploadController.requireComponent(table);
            Trace.assertNotEmpty(appId);
            table.checkOnWorkerThread();
            table.checkInitialized();
            List timedOut;
            // A negative timestamp makes the query meaningless, so it is logged and treated as
            // having no rows; the two later queries follow the same rule.
            if (ts < 0L) {
                table.context.getLogger().debug.logTwo("Invalid time querying timed out conditional properties", LogFormatter.wrap(appId), ts);
                timedOut = Collections.emptyList();
            } else {
                // Inactive properties whose age exceeds trigger_timeout: created at 1000 with a
                // timeout of 3000, at ts 5000 the age is |5000 − 1000| = 4000 > 3000, so the
                // property has timed out.
                String sql = "active=0 and app_id=? and abs(? - creation_timestamp) > trigger_timeout";
                String[] whereArgs = new String[]{appId, String.valueOf(ts)};
                timedOut = table.query(sql, whereArgs);
            }
            for (ConditionalProperty cp : (List<ConditionalProperty>) timedOut) {
                if (cp != null) {
                    this.getLogger().info.logThree("User property timed out", cp.appId,
                            this.appContext.formatter.formatUserProperty(cp.userProperty.name), cp.userProperty.getValue());
                    Event source = cp.timedOutEvent;
                    if (source != null) {
                        // The stored timeout event is re-stamped with the current timestamp and
                        // handled before the property is cleared.
                        this.handleEvent(new Event(source, ts), record);
                    }
                    AppDatabase remover = this.database;
                    AnalyticsUploadController.requireComponent(remover);
                    remover.clearUserProperty(appId, cp.userProperty.name);
                }
            }
            AppDatabase store3 = this.database;
            AnalyticsUploadController.requireComponent(store3);
            Trace.assertNotEmpty(appId);
            store3.checkOnWorkerThread();
            store3.checkInitialized();
            List expiredList;
            if (ts < 0L) {
                store3.context.getLogger().debug.logTwo("Invalid time querying expired conditional properties", LogFormatter.wrap(appId), ts);
                expiredList = Collections.emptyList();
            } else {
                // Active properties whose time since triggering exceeds time_to_live have expired.
                String sql2 = "active<>0 and app_id=? and abs(? - triggered_timestamp) > time_to_live";
                String[] whereArgs2 = new String[]{appId, String.valueOf(ts)};
                expiredList = store3.query(sql2, whereArgs2);
            }
            // Expired events are collected and handled only after the loop, so every expired
            // property is removed before any of their events run.
            ArrayList expiredEvents = new ArrayList(expiredList.size());
            for (ConditionalProperty cp2 : (List<ConditionalProperty>) expiredList) {
                if (cp2 != null) {
                    this.getLogger().info.logThree("User property expired", cp2.appId,
                            this.appContext.formatter.formatUserProperty(cp2.userProperty.name), cp2.userProperty.getValue());
                    AppDatabase deleter = this.database;
                    AnalyticsUploadController.requireComponent(deleter);
                    deleter.removeUserProperty(appId, cp2.userProperty.name);
                    Event expired = cp2.expiredEvent;
                    if (expired != null) {
                        expiredEvents.add(expired);
                    }
                    AppDatabase purger = this.database;
                    AnalyticsUploadController.requireComponent(purger);
                    purger.clearUserProperty(appId, cp2.userProperty.name);
                }
            }
            for (Event expiredEvent : (ArrayList<Event>) expiredEvents) {
                this.handleEvent(new Event(expiredEvent, ts), record);
            }
            AppDatabase reader = this.database;
            AnalyticsUploadController.requireComponent(reader);
            String queryName = adjusted.name;
            Trace.assertNotEmpty(appId);
            Trace.assertNotEmpty(queryName);
            reader.checkOnWorkerThread();
            reader.checkInitialized();
            List triggeredList;
            if (ts < 0L) {
                reader.context.getLogger().debug.logThree("Invalid time querying triggered conditional properties", LogFormatter.wrap(appId),
                        reader.context.formatter.formatEventName(queryName), ts);
                triggeredList = Collections.emptyList();
            } else {
                // The inverse of the timeout test: inactive properties waiting on this event's
                // name and still within their timeout fire now.
                String sql3 = "active=0 and app_id=? and trigger_event_name=? and abs(? - creation_timestamp) <= trigger_timeout";
                String[] whereArgs3 = new String[]{appId, queryName, String.valueOf(ts)};
                triggeredList = reader.query(sql3, whereArgs3);
            }
            ArrayList actionEvents = new ArrayList(triggeredList.size());
            for (ConditionalProperty cp3 : (List<ConditionalProperty>) triggeredList) {
                if (cp3 != null) {
                    UserProperty source2 = cp3.userProperty;
                    String opAppId = cp3.appId;
                    Objects.requireNonNull(opAppId, "null reference");
                    String opOrigin = cp3.origin;
                    String opName = source2.name;
                    Object paramVal = source2.getValue();
                    Objects.requireNonNull(paramVal, "null reference");
                    // The new user property takes the current event timestamp as its set time.
                    UserPropertyRecord eventRecord = new UserPropertyRecord(opAppId, opOrigin, opName, ts, paramVal);
                    AppDatabase inserter = this.database;
                    AnalyticsUploadController.requireComponent(inserter);
                    // A failed insert is only logged; the conditional property is still marked
                    // active and saved below.
                    if (inserter.insertUserProperty(eventRecord)) {
                        this.getLogger().info.logThree("User property triggered", cp3.appId,
                                this.appContext.formatter.formatUserProperty(eventRecord.name), eventRecord.value);
                    } else {
                        this.getLogger().error.logThree("Too many active user properties, ignoring", LogFormatter.wrap(cp3.appId),
                                this.appContext.formatter.formatUserProperty(eventRecord.name), eventRecord.value);
                    }
                    Event actionSource = cp3.triggeredEvent;
                    if (actionSource != null) {
                        actionEvents.add(actionSource);
                    }
                    cp3.userProperty = new UserProperty(eventRecord);
                    cp3.active = true;
                    AppDatabase saver = this.database;
                    AnalyticsUploadController.requireComponent(saver);
                    saver.updateConditionalProperty(cp3);
                }
            }
            // The event itself is handled after the triggered properties are written, so it sees
            // them, and the triggered events follow it, each re-stamped with ts.
            this.handleEvent(adjusted, record);
            for (Event actionEvent : (ArrayList<Event>) actionEvents) {
                this.handleEvent(new Event(actionEvent, ts), record);
            }
            AppDatabase finishStore = this.database;
            AnalyticsUploadController.requireComponent(finishStore);
            finishStore.setTransactionSuccessful();
        } finally {
            AppDatabase toEnd = this.database;
            AnalyticsUploadController.requireComponent(toEnd);
            toEnd.endTransaction();
        }
    }

    /**
     * Must run on the task runner's thread; it either reports an immediate result or queues a
     * network request, and never blocks on the network itself.
     */
    public final void fetchConfig(AppRecord record) {
        TaskRunner runner = this.getTaskRunner();
        runner.checkThread();
        String gmpApp = record.getGmpAppId();
        // With both ids empty, no request is made, and onConfigFetched gets code 204 with no data.
        if (TextUtils.isEmpty(gmpApp)) {
            String firebaseAppId = record.getFirebaseAppId();
            if (TextUtils.isEmpty(firebaseAppId)) {
                String appId = record.getAppId();
                Objects.requireNonNull(appId, "null reference");
                this.onConfigFetched(appId, 204, null, null, null);
                return;
            }
        }
        NamedEventFormatter formatter = this.eventFilter;
        Uri.Builder builder1 = new Uri.Builder();
        String gmpAppId = record.getGmpAppId();
        // The first id is preferred; the second is used only when the first is empty.
        String pathId = TextUtils.isEmpty(gmpAppId) ? record.getFirebaseAppId() : gmpAppId;
        CompactMap extraHeaders = null;
        Uri.Builder builder = builder1.scheme((String) Flags.CONFIG_SCHEME.resolve(null))
                .encodedAuthority((String) Flags.CONFIG_AUTHORITY.resolve(null));
        String pathSuffix = String.valueOf(pathId);
        // pathId is non-empty here because the both-empty case returned earlier, so the path is
        // "config/app/" followed by the id.
        Uri.Builder builder2 = builder.path(pathSuffix.length() != 0 ? "config/app/".concat(pathSuffix) : new String("config/app/"))
                .appendQueryParameter("app_instance_id", record.getAppInstanceId())
                .appendQueryParameter("platform", "android");
        formatter.context.versions.refresh();
        builder2.appendQueryParameter("gmp_version", String.valueOf(60000L))
                .appendQueryParameter("runtime_version", "0");
        // The Uri.Builder calls return the builder itself, so builder1 already holds the scheme,
        // authority, path and every query parameter added through the chained names.
        String configUrl = builder1.build().toString();
        try {
            String appId2 = record.getAppId();
            Objects.requireNonNull(appId2, "null reference");
            // A malformed URL jumps to the catch block, which logs and returns without a fetch.
            URL url = new URL(configUrl);
            LogFormatter log = this.getLogger();
            log.info.logOne("Fetching remote configuration", appId2);
            AppConfigStore store = this.configCache;
            AnalyticsUploadController.requireComponent(store);
            ConfigValue config2 = store.getConfig(appId2);
            AppConfigStore cache = this.configCache;
            AnalyticsUploadController.requireComponent(cache);
            cache.checkOnWorkerThread();
            String lastModified = (String) cache.configVersions.get(appId2);
            // Ask only for a newer config when one is already cached.
            if (config2 != null && !TextUtils.isEmpty(lastModified)) {
                // The header carries the stored version string for this app unchanged.
                extraHeaders = new CompactMap<>();
                extraHeaders.put("If-Modified-Since", lastModified);
            }
            this.fetchInProgress = true;
            NetworkManager fetcher = this.configFetcher;
            AnalyticsUploadController.requireComponent(fetcher);
            EventForwarder forwarder = new EventForwarder(this);
            fetcher.checkOnWorkerThread();
            fetcher.checkInitialized();
            // The request runs later on the fetcher's task runner, with the forwarder passed along
            // with it.
            fetcher.context.getTaskRunner().enqueue(new UploadTask(fetcher, appId2, url, null, extraHeaders, forwarder));
            return;
        } catch (MalformedURLException e) {
            this.getLogger().error.logTwo("Failed to parse config URL. Not fetching. appId", LogFormatter.wrap(record.getAppId()), configUrl);
            return;
        }
    }

}

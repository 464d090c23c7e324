/*
 * Keeps per-app measurement state on the worker thread: conditional and plain user properties,
 * consent, and the stored app record, all read and written through the bundle database. The
 * property and record methods check the worker thread and call ensureInitialized first.
 * setConditionalUserProperty and removeUserProperty then drop invalid requests and, when
 * measurement is disabled, only refresh the app record through updateAppRecord. Their multi-step
 * writes run in one database transaction that a finally block ends, so an exception leaves nothing
 * committed. buildAppMetadata works the other way, rebuilding request metadata from a saved record
 * when the installed app version still matches.
 */
package app.measurement;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import common.Checks;
import model.ModelHelper;
import model.ModelUtils;
import com.google.android.gms.common.util.DefaultClock;
import wrappers.PackageManagerWrappers;

public final class AnalyticsUploadController implements AppComponent {

    public AdIdManager adIdManager;
    public NetworkBroadcastReceiver networkBroadcastReceiver;
    public int retryCount;
    public int fetchAttempts;
    public long lastBundleTime;
    public InstallReferrerReporter installReferrerReporter;
    public FileLock dbLock;
    public boolean dbReady;
    /**
     * lastAppId and listener are written together, by setAppId.
     */
    public String lastAppId;
    public BundleDatabase database;
    public BundleCache bundleCache;
    public List pendingTasks;
    public boolean fetchInProgress;
    public ScreenInfo listener;

    public final ConnectionCallback eventSink = new EventForwarder(this);

    public final AppContext appContext;
    public long backoffTime;
    public final AnalyticsHelper codec;
    public final AppConfigStore configCache;
    /**
     * Per-app consent cache that getConsentState checks before going to the database; values are
     * cast to ConsentSettings on read.
     */
    public final Map configsByApp;

    /**
     * Stores the app id and callback; when a different id is already held and no callback is
     * given, both fields stay unchanged. Example: with lastAppId "a", setAppId("b", null) returns
     * at once, while setAppId("b", cb) replaces both fields.
     */
    public final void setAppId(String appId, ScreenInfo callback) {
        getScheduler().checkOnWorkerThread();
        if (lastAppId != null && !lastAppId.equals(appId) && callback == null) {
            return;
        }
        this.lastAppId = appId;
        this.listener = callback;
    }

    public final void setConditionalUserProperty(ConditionalProperty conditionalProperty,
                                                 AppMetadata request) {
        // These argument checks run before the worker-thread check, so a malformed property fails
        // on any thread.
        Objects.requireNonNull(conditionalProperty,
                "null reference");
        Checks.checkNotEmpty(conditionalProperty.appId);
        Objects.requireNonNull(conditionalProperty.origin,
                "null reference");
        Objects.requireNonNull(conditionalProperty.property,
                "null reference");
        Checks.checkNotEmpty(conditionalProperty.property.name);
        getScheduler().checkOnWorkerThread();
        ensureInitialized();

        if (!isValidRequest(request)) {
            return;
        }

        if (!request.measurementEnabled) {
            // Measurement is disabled: only the stored app record is refreshed
            updateAppRecord(request);
            return;
        }

        // Origin, timestamps and the active flag below are rewritten on safeCUP, a new object
        // built from the argument, and never assigned on the argument itself.
        ConditionalProperty safeCUP = new ConditionalProperty(conditionalProperty);
        boolean activatedNow = false;

        // Only the two branches below can set active, so a property with a trigger event and no
        // active stored row is saved as pending.
        safeCUP.active = false;
        BundleDatabase db = this.database;
        requireComponent(db);
        db.beginTransaction();
        try {
            BundleDatabase db2 = this.database;
            requireComponent(db2);
            String appId = safeCUP.appId;
            Objects.requireNonNull(appId, "null reference");
            // The stored row for the same app and property name decides whether this call updates
            // a property that is already active.
            ConditionalProperty oldValue = db2.getConditionalProperty(appId,
                    safeCUP.property.name);
            if (oldValue != null && !oldValue.origin.equals(safeCUP.origin)) {
                getLogger().warning.log("Updating a conditional user property with different origin. name, origin, origin (from DB)",
                        appContext.nameFormatter.formatUserProperty(safeCUP.property.name), safeCUP.origin,
                        oldValue.origin);
            }
            // An active stored property keeps its origin, creation time, trigger settings and
            // original timestamp, and takes only the new value. activatedNow stays false, so its
            // triggered event is not sent again.
            if (oldValue != null && oldValue.active) {
                safeCUP.origin = oldValue.origin;
                safeCUP.creationTimestamp = oldValue.creationTimestamp;
                safeCUP.triggerTimeout = oldValue.triggerTimeout;
                safeCUP.triggerEventName = oldValue.triggerEventName;
                safeCUP.triggeredEvent = oldValue.triggeredEvent;
                safeCUP.active = true;
                UserProperty value = safeCUP.property;
                safeCUP.property = new UserProperty(
                        value.name, oldValue.property.timestamp, value.getValue(),
                        oldValue.property.origin);
            } else if (TextUtils.isEmpty(safeCUP.triggerEventName)) {
                // Without a trigger event the property becomes active right away
                UserProperty value = safeCUP.property;
                safeCUP.property = new UserProperty(
                        value.name, safeCUP.creationTimestamp, value.getValue(),
                        safeCUP.property.origin);
                safeCUP.active = true;
                activatedNow = true;
            }
            // An active property is also written as a plain user property. A false result from
            // upsertUserProperty is only logged, and the conditional row is still saved below.
            if (safeCUP.active) {
                UserProperty value = safeCUP.property;
                UserPropertyRecord newRecord = new
                        UserPropertyRecord(
                        Objects.requireNonNull(safeCUP.appId, "null reference"),
                        safeCUP.origin, value.name, value.timestamp,
                        Objects.requireNonNull(value.getValue(), "null reference")
                );
                BundleDatabase db3 = this.database;
                requireComponent(db3);
                if (db3.upsertUserProperty(newRecord)) {
                    getLogger().debug.log("User property updated immediately", safeCUP.appId,
                            appContext.nameFormatter.formatUserProperty(newRecord.name), newRecord.value);
                } else {
                    getLogger().error.log("(2)Too many active user properties, ignoring",
                            Logger.redacted(safeCUP.appId),
                            appContext.nameFormatter.formatUserProperty(newRecord.name),
                            newRecord.value);
                }
                // Only a property activated by this call sends its triggered event, timestamped
                // with the property's creation time.
                if (activatedNow && safeCUP.triggeredEvent != null) {
                    handleEvent(new Event(safeCUP.triggeredEvent,
                            safeCUP.creationTimestamp), request);
                }
            }

            BundleDatabase db4 = this.database;
            requireComponent(db4);
            if (db4.upsertConditionalProperty(safeCUP)) {
                getLogger().debug.log("Conditional property added", safeCUP.appId,
                        appContext.nameFormatter.formatUserProperty(safeCUP.property.name), safeCUP.property.getValue());
            } else {
                getLogger().error.log("Too many conditional properties, ignoring",
                        Logger.redacted(safeCUP.appId),
                        appContext.nameFormatter.formatUserProperty(safeCUP.property.name), safeCUP.property.getValue());
            }

            BundleDatabase db5 = this.database;
            requireComponent(db5);
            // setTransactionSuccessful is the last step in the try, so an exception in any earlier
            // step leaves the transaction uncommitted when the finally block ends it.
            db5.setTransactionSuccessful();
        } finally {
            BundleDatabase db6 = this.database;
            requireComponent(db6);
            db6.endTransaction();
        }
    }

    /**
     * Returns the consent held in configsByApp for the app. On a miss it reads the consent_state
     * column, parses it and passes the result to cacheConsentState before returning it.
     */
    public final ConsentSettings getConsentState(String appId) {
        ConsentSettings defaultConsent = ConsentSettings.DEFAULT;
        getScheduler().checkOnWorkerThread();
        ensureInitialized();

        ConsentSettings consent = (ConsentSettings) configsByApp.get(appId);
        if (consent == null) {
            BundleDatabase db = this.database;
            requireComponent(db);
            Objects.requireNonNull(appId, "null reference");
            db.assertOnWorkerThread();
            db.checkInitialized();
            String[] selectionArgs = new String[]{appId};
            SQLiteDatabase db2 = db.getDatabase();
            Cursor cursor = null;
            String consentState;
            try {
                cursor = db2.rawQuery(
                        "select consent_state from consent_settings where "
                                + "app_id=? limit 1;", selectionArgs);
                if (cursor.moveToFirst()) {
                    consentState = cursor.getString(0);
                } else {
                    // With no row for the app, the literal "G1" string is parsed in place of a
                    // stored value.
                    consentState = "G1";
                }
            } catch (SQLiteException e) {
                db.appContext.getLogger().error.log("Database error",
                        "select consent_state from consent_settings where "
                                + "app_id=? limit 1;", e);
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            consent = ConsentSettings.parse(consentState);

            cacheConsentState(appId, consent);
        }
        return consent;
    }

    /**
     * Deletes a user property for the app inside a transaction, after the same validity and
     * measurement-enabled checks as setConditionalUserProperty.
     */
    public final void removeUserProperty(UserProperty userProperty, AppMetadata request) {
        getScheduler().checkOnWorkerThread();
        ensureInitialized();

        if (!isValidRequest(request)) {
            return;
        }

        if (!request.measurementEnabled) {
            // Measurement is disabled: only the stored app record is refreshed
            updateAppRecord(request);
            return;
        }

        // When _npa is removed but the request carries a value for it, the property is rewritten
        // from that value as 1 or 0 rather than deleted. It gets origin "auto" and the current
        // wall-clock time.
        if ("_npa".equals(userProperty.name) && request.nonPersonalizedAds != null) {
            getLogger().debug.log("Falling back to manifest metadata value for ad personalization");
            Objects.requireNonNull((DefaultClock) getClock());
            setUserProperty(new UserProperty("_npa", System.currentTimeMillis(),
                    request.nonPersonalizedAds ? 1L : 0L, "auto"), request);
            return;
        }

        getLogger().debug.log("Removing user property", appContext.nameFormatter.formatUserProperty(userProperty.name));
        BundleDatabase db = this.database;
        requireComponent(db);
        db.beginTransaction();
        try {
            // The app record is refreshed inside the same transaction as the deletes, so the
            // refresh and the deletes commit together or not at all.
            updateAppRecord(request);

            ModelHelper.load();
            // Both config flags must be enabled, and the removed name must be _id, for the _lair
            // row to be deleted as well.
            if (appContext.config.isEnabled(null, ConfigFlags.AD_ID_CHANGE_TRACKING) &&
                    appContext.config.isEnabled(null,
                            ConfigFlags.CLEAR_AD_ID_MARKER_ON_REMOVE) && "_id".equals(userProperty.name)) {
                // Removing the id property also removes its companion marker
                BundleDatabase db2 = this.database;
                requireComponent(db2);

                String appId = Objects.requireNonNull(request.appId, "null reference");
                db2.deleteUserProperty(appId, "_lair");
            }
            BundleDatabase db2 = this.database;
            requireComponent(db2);
            String appId = Objects.requireNonNull(request.appId, "null reference");
            db2.deleteUserProperty(appId, userProperty.name);
            BundleDatabase db3 = this.database;
            requireComponent(db3);
            db3.setTransactionSuccessful();

            getLogger().debug.log("User property removed",
                    appContext.nameFormatter.formatUserProperty(userProperty.name));
        } finally {
            BundleDatabase db3 = this.database;
            requireComponent(db3);
            db3.endTransaction();
        }
    }

    /**
     * Throws IllegalStateException whenever the receiver field is still null.
     */
    public final NetworkBroadcastReceiver getNetworkBroadcastReceiver() {
        if (networkBroadcastReceiver == null) {
            throw new IllegalStateException("Network broadcast receiver not created");
        }
        return networkBroadcastReceiver;
    }

    /**
     * Wraps the event in an EventBundle and merges in the app's stored default params via
     * mergeDefaultParams. It then trims the params to the configured maximum count, converts the
     * bundle back to an Event and hands it to processEvent.
     */
    public final void prepareAndProcessEvent(Event event, AppMetadata request) {
        Checks.checkNotEmpty(request.appId);
        EventBundle bundle = EventBundle.fromEvent(event);
        MeasurementUtils utils = this.getUtils();
        Bundle bundleData = bundle.params;
        BundleDatabase db = this.database;
        requireComponent(db);
        utils.mergeDefaultParams(bundleData, db.getDefaultEventParams(request.appId));

        getUtils().trimParams(bundle, getConfig().getMaxEventParams(request.appId));

        Event prepared = bundle.toEvent();
        // A _cmp event whose _cis param is "referrer API v2" also stores a non-empty gclid param
        // as the _lgclid user property, before the event itself is processed.
        if ("_cmp".equals(prepared.name) && "referrer API v2".equals(prepared.params.bundle.getString("_cis"))) {
            String string = prepared.params.bundle.getString("gclid");
            if (!TextUtils.isEmpty(string)) {
                setUserProperty(new UserProperty("_lgclid", prepared.timestamp,
                        string, "auto"), request);
            }
        }
        processEvent(prepared, request);
    }

    /**
     * Loads or creates the stored record for request.appId, sets its ids according to consent and
     * copies the request fields onto it. The record is saved only when dirty, and returned either
     * way.
     */
    public final AppRecord updateAppRecord(AppMetadata request) {

        ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;

        getScheduler().checkOnWorkerThread();
        ensureInitialized();
        Objects.requireNonNull(request, "null reference");
        Checks.checkNotEmpty(request.appId);
        BundleDatabase db1 = this.database;
        requireComponent(db1);

        AppRecord appRecord = db1.getAppRecord(request.appId);
        // Stored consent is combined with the request's serialized consent, and the result decides
        // below whether the ad id and the app instance id may be set.
        ConsentSettings consent = getConsentState(request.appId).combine(
                ConsentSettings.parse(request.consentSettings));

        ConsentType adStorage = ConsentType.AD_STORAGE;

        // Without ad-storage consent adId is the empty string, and the ad id branches below skip
        // it because they test the same consent.
        String adId = consent.isGranted(adStorage) ?
                this.adIdManager.getAdId(request.appId) : "";

        // A new record gets a random instance id only with analytics-storage consent, and the ad
        // id only with ad-storage consent.
        if (appRecord == null) {
            appRecord = new AppRecord(appContext, request.appId);
            if (consent.isGranted(analyticsStorage)) {
                appRecord.setAppInstanceId(generateRandomId(consent));
            }
            if (consent.isGranted(adStorage)) {
                appRecord.setAdId(adId);
            }
        } else {
            boolean adIdChanged = false;
            // An ad id different from the stored one sets adIdChanged, stores the new id and may
            // rotate the instance id.
            if (consent.isGranted(adStorage) && adId != null) {
                appRecord.context.getScheduler().checkOnWorkerThread();
                if (!adId.equals(appRecord.adId)) {
                    adIdChanged = true;
                    appRecord.setAdId(adId);

                    ModelHelper.load();
                    MeasurementConfig config = getConfig();
                    ConfigFlag adIdFlag = ConfigFlags.AD_ID_CHANGE_TRACKING;
                    // With both flags on, the instance id is kept when getAdIdInfo's first value
                    // equals the fixed id string compared here. With either flag off, every ad id
                    // change regenerates it.
                    if (config.isEnabled(null, adIdFlag)
                            && getConfig().isEnabled(null, ConfigFlags.KEEP_INSTANCE_ID_FOR_ZERO_AD_ID)) {
                        if (!"00000000-0000-0000-0000-000000000000".equals(
                                this.adIdManager.getAdIdInfo(request.appId, consent).first)) {
                            appRecord.setAppInstanceId(generateRandomId(consent));
                        }
                    } else {
                        appRecord.setAppInstanceId(generateRandomId(consent));
                    }

                    ModelHelper.load();
                    // Under the same flag and the same comparison, a _lair property with value 1
                    // and origin "auto" is written, but only when _id exists and _lair does not
                    // yet.
                    if (getConfig().isEnabled(null, adIdFlag)
                            && !"00000000-0000-0000-0000-000000000000".equals(
                                    this.adIdManager.getAdIdInfo(request.appId, consent).first)) {
                        BundleDatabase db3 = this.database;
                        requireComponent(db3);
                        if (db3.getUserProperty(request.appId, "_id") != null) {
                            BundleDatabase db4 = this.database;
                            requireComponent(db4);
                            if (db4.getUserProperty(request.appId, "_lair") == null) {
                                Objects.requireNonNull((DefaultClock) getClock());
                                long currentTimeMillis = System.currentTimeMillis();
                                UserPropertyRecord newEvent =
                                        new UserPropertyRecord(request.appId,
                                                "auto", "_lair",
                                                currentTimeMillis, 1L);
                                BundleDatabase db5 = this.database;
                                requireComponent(db5);
                                db5.upsertUserProperty(newEvent);
                            }
                        }
                    }
                }
            }
            // An existing record without an instance id gets one here when analytics storage is
            // granted. This step is skipped when the ad id changed, because the branch above
            // already decided the instance id.
            if (!adIdChanged && TextUtils.isEmpty(appRecord.getAppInstanceId())
                    && consent.isGranted(analyticsStorage)) {
                appRecord.setAppInstanceId(generateRandomId(consent));
            }
        }
        // firebaseInstanceId, appVersion and healthMonitor are copied only when non-empty,
        // gmpVersion only when non-zero and appStore only when non-null. gmpAppId, admobAppId,
        // version code, cert hash and the measurement flag always overwrite.
        appRecord.setGmpAppId(request.gmpAppId);
        appRecord.setAdmobAppId(request.admobAppId);
        if (!TextUtils.isEmpty(request.firebaseInstanceId)) {
            appRecord.setFirebaseInstanceId(request.firebaseInstanceId);
        }
        if (request.gmpVersion != 0) {
            appRecord.setGmpVersion(request.gmpVersion);
        }
        if (!TextUtils.isEmpty(request.appVersion)) {
            appRecord.setAppVersion(request.appVersion);
        }
        appRecord.setAppVersionCode(request.appVersionCode);
        if (request.appStore != null) {
            appRecord.setAppStore(request.appStore);
        }
        appRecord.setDevCertHash(request.devCertHash);
        appRecord.setMeasurementEnabled(request.measurementEnabled);
        if (!TextUtils.isEmpty(request.healthMonitor)) {
            appRecord.setHealthMonitor(request.healthMonitor);
        }
        if (!getConfig().isEnabled(null, ConfigFlags.SKIP_DYNAMITE_VERSION)) {
            appRecord.setDynamiteVersion(request.dynamiteVersion);
        }

        appRecord.setAdIdReportingEnabled(request.adIdReportingEnabled);
        Boolean b = request.nonPersonalizedAds;

        // nonPersonalizedAds is assigned directly rather than through a setter, so dirty is
        // computed here. It becomes true unless both values are null or the old value equals the
        // new one. Example: stored null and request false gives true, while stored true and
        // request true keeps the prior flag.
        appRecord.context.getScheduler().checkOnWorkerThread();
        boolean dirty = appRecord.dirty;
        Boolean previous = appRecord.nonPersonalizedAds;
        boolean bothNull = previous == null && b == null;
        boolean sameValue;
        if (previous == null) {
            sameValue = false;
        } else {
            sameValue = previous.equals(b);
        }
        if (!(bothNull | sameValue)) {
            dirty = true;
        }
        appRecord.dirty = dirty;
        appRecord.nonPersonalizedAds = b;

        appRecord.setSdkVersion(request.sdkVersion);

        ModelUtils.load();
        // Safelisted events follow the request when the first flag is on. Otherwise a second flag
        // clears them to null, and with neither flag the stored list is kept.
        if (this.getConfig().
                isEnabled(null, ConfigFlags.SAFELISTED_EVENTS_ENABLED)) {
            appRecord.setSafelistedEvents(request.safelistedEvents);
        } else {
            ModelUtils.load();
            if (this.getConfig().isEnabled(null, ConfigFlags.CLEAR_SAFELISTED_EVENTS)) {
                appRecord.setSafelistedEvents(null);
            }
        }

        appRecord.context.getScheduler().checkOnWorkerThread();
        // A record that is not dirty skips the save but is still returned to the caller.
        if (appRecord.dirty) {
            BundleDatabase db1X = this.database;
            requireComponent(db1X);
            db1X.saveAppRecord(appRecord);
        }

        return appRecord;
    }

    /**
     * Rebuilds request metadata from the stored app record. It returns null when there is no
     * record, no stored app version, or a version mismatch; a null match result, meaning the
     * package was not found, still proceeds.
     */
    public final AppMetadata buildAppMetadata(String appId) {
        BundleDatabase db = this.database;
        requireComponent(db);
        AppRecord record = db.getAppRecord(appId);
        if (record == null || TextUtils.isEmpty(record.getAppVersion())) {
            getLogger().debug.log("No app data available; dropping", appId);
            return null;
        }
        Boolean matches = this.matchesAppVersion(record);
        if (matches != null && !matches) {
            getLogger().error.log("App version does not match; dropping. appId",
                    Logger.redacted(appId));
            return null;
        }

        String gmpAppId = record.getGmpAppId();
        String appVersion = record.getAppVersion();
        long appVersionCode = record.getAppVersionCode();
        String appStore = record.getAppStore();
        long gmpVersion = record.getGmpVersion();
        long devCertHash = record.getDevCertHash();
        boolean measurementEnabled = record.isMeasurementEnabled();
        String firebaseInstanceId = record.getFirebaseInstanceId();
        long dynamiteVersion = record.getDynamiteVersion();
        boolean adIdReportingEnabled = record.isAdIdReportingEnabled();
        String admobAppId = record.getAdmobAppId();
        record.context.getScheduler().checkOnWorkerThread();
        Boolean nonPersonalizedAds = record.nonPersonalizedAds;
        long sdkVersion = record.getSdkVersion();
        List safelistedEvents = record.getSafelistedEvents();
        String consentSettings = this.getConsentState(appId).serialize();
        // Values that the record does not keep are passed as the fixed null, false, 0L and 0
        // arguments, and consent is the current stored state serialized.
        return new AppMetadata(appId, gmpAppId, appVersion,
                appVersionCode, appStore, gmpVersion, devCertHash,
                null,
                measurementEnabled, false, firebaseInstanceId, dynamiteVersion,
                0L, 0, adIdReportingEnabled,
                false, admobAppId, nonPersonalizedAds, sdkVersion,
                safelistedEvents, consentSettings
        );
    }

    /**
     * Compares the record with the installed package by versionCode when one was stored, and
     * otherwise by version name. It returns false when they differ and null when the package
     * manager reports the name as not found.
     */
    public final Boolean matchesAppVersion(AppRecord record) {
        try {
            // -2147483648 means no version code was stored, so the version names are compared
            if (record.getAppVersionCode() != -2147483648L) {
                if (record.getAppVersionCode() == PackageManagerWrappers.
                        of(this.appContext.androidContext).
                        getPackageInfo(record.getAppId(), 0).versionCode) {
                    return true;
                }
            } else {
                String versionName = PackageManagerWrappers.of(
                        this.appContext.androidContext).getPackageInfo(
                        record.getAppId(), 0).versionName;
                String storedVersion = record.getAppVersion();
                if (storedVersion != null && storedVersion.equals(versionName)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

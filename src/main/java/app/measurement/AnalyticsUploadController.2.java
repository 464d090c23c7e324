/*
 * Coordinates local storage setup and install handling for the measurement controller, with both
 * openStorage and handleAppInstall asserting they run on the scheduler and calling
 * ensureInitialized first. openStorage runs at most once per controller: it takes an exclusive
 * lock on a file in the app's files directory and keeps a storage schema version in that file's
 * first four bytes, stopping if the stored version is newer than the current one. handleAppInstall
 * takes an AppRequest, reconciles the stored AppRecord with it, and wipes the app's stored rows
 * when isGmpAppIdChanged reports a new id. Inside one database transaction it then writes user
 * properties and emits first-open, first-visit, update or campaign events. Database, config cache
 * and settings components pass through requireComponent before each use.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.List;
import java.util.Objects;
import binding.ServiceBinder;
import common.Trace;
import time.AppMeasurementClient;
import wrappers.ContextHolder;

public final class AnalyticsUploadController implements BundleSink {
    /**
     * Returned by getSettings after a requireComponent check.
     */
    public final AnalyticsHelper codec;
    /**
     * Per-app config cache; handleAppInstall removes an app's entry when a GMP app id first
     * appears for a record that had none.
     */
    public final AppConfigStore configCache;
    public AppLogger logger;
    public final AppContext appContext;
    public final NetworkManager configFetcher;
    public InstallReferrerReporter installReferrerReporter;
    public BundleCache clock;
    public AppDatabase database;
    public boolean initialized = false;
    public List listeners;
    public UploadTimes backoffs;
    public long backoffTime;
    public boolean dbReady;
    /**
     * Exclusive lock on the storage lock file, reused by later openStorage calls while isValid()
     * stays true.
     */
    public FileLock dbLock;
    /**
     * Channel the lock was taken on; openStorage also reads and writes the 4-byte schema version
     * through it, so it must stay open while the lock is held.
     */
    public FileChannel fileChannel;
    public int fetchAttempts;
    /**
     * Set as soon as openStorage starts its work, so the lock and version steps run once even when
     * they fail.
     */
    public boolean configLoaded;

    /**
     * Takes the storage file lock, then compares the version stored in the lock file with the
     * schema's current version, upgrading the stored value when it is older.
     */
    public final void openStorage() {
        this.getScheduler().assertRunning();
        this.ensureInitialized();
        if(this.configLoaded) {
            return;
        }
        // The flag is set before any step that can fail, so a failed lock or write is not retried
        // by a later call.
        this.configLoaded = true;
        this.getScheduler().assertRunning();
        boolean lockAcquired = true;
        // A lock that is still valid is reused without reopening the file, and only the success
        // message is logged.
        if(this.dbLock == null || !this.dbLock.isValid()) {
            // Throws NullPointerException if the database component has no controller, so
            // openStorage must not run before the database is wired.
            Objects.requireNonNull(this.database.controller);
            File filesDir = this.appContext.context.getFilesDir();
            File lockFile = new File(filesDir, "google_app_measurement.db");
            try {
                // Mode "rw" creates the file if it is absent; the channel is kept in a field so
                // the lock it holds stays alive after this method returns.
                RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
                this.fileChannel = randomAccessFile.getChannel();
                // tryLock returns null when another process holds the lock, which is treated as a
                // failure rather than a wait.
                this.dbLock = this.fileChannel.tryLock();
                if(this.dbLock != null) {
                    this.getLogger().info.log("Storage concurrent access okay");
                }
                else {
                    this.getLogger().error.log("Storage concurrent data access panic");
                    lockAcquired = false;
                }
            }
            catch(FileNotFoundException e) {
                this.getLogger().error.log("Failed to acquire storage lock", e);
                lockAcquired = false;
            }
            catch(IOException e) {
                this.getLogger().error.log("Failed to access storage lock file", e);
                lockAcquired = false;
            }
            catch(OverlappingFileLockException e) {
                this.getLogger().warning.log("Storage lock already acquired", e);
                lockAcquired = false;
            }
        }
        else {
            this.getLogger().info.log("Storage concurrent access okay");
        }
        // Without the lock, the version is neither read nor written.
        if(lockAcquired) {
            // The lock file holds the schema version last written, as a 4-byte int.
            FileChannel readChannel = this.fileChannel;
            this.getScheduler().assertRunning();
            int storedVersion = 0;
            // A closed or missing channel leaves storedVersion at 0, which then counts as older
            // than any positive current version.
            if(readChannel == null || !readChannel.isOpen()) {
                this.getLogger().error.log("Bad channel to read from");
            }
            else {
                // The buffer must be flipped after the read so getInt reads the four bytes from
                // index 0.
                ByteBuffer readBuffer = ByteBuffer.allocate(4);
                try {
                    // Reading always starts at the file's beginning, whatever position the channel
                    // was left at.
                    readChannel.position(0L);
                    int bytesRead = readChannel.read(readBuffer);
                    // A read of -1 means the file is empty, as on first use, and leaves
                    // storedVersion at 0 with no warning; any other short read logs a warning and
                    // also leaves it at 0.
                    if(bytesRead != 4) {
                        if(bytesRead != -1) {
                            this.getLogger().warning.log("Unexpected data length. Bytes read", bytesRead);
                        }
                    }
                    else {
                        ((Buffer) readBuffer).flip();
                        storedVersion = readBuffer.getInt();
                    }
                }
                catch(IOException e) {
                    this.getLogger().error.log("Failed to read from channel", e);
                }
            }
            SchemaInfo schemaInfo = this.appContext.getSchema();
            schemaInfo.load();
            int currentVersion = schemaInfo.version;
            this.getScheduler().assertRunning();
            // A stored version newer than the schema stops here without writing; for example
            // stored 3 with current 2 logs the panic and returns, leaving the file as it was.
            if(storedVersion > currentVersion) {
                this.getLogger().error.log("Panic: can\'t downgrade version. Previous, current version", storedVersion, currentVersion);
                return;
            }
            // Equal versions need no write; for example an empty file gives stored 0, and with
            // current 2 the file is rewritten to hold the int 2.
            if(storedVersion < currentVersion) {
                FileChannel writeChannel = this.fileChannel;
                this.getScheduler().assertRunning();
                if(writeChannel == null || !writeChannel.isOpen()) {
                    this.getLogger().error.log("Bad channel to read from");
                }
                else {
                    ByteBuffer writeBuffer = ByteBuffer.allocate(4);
                    writeBuffer.putInt(currentVersion);
                    ((Buffer) writeBuffer).flip();
                    try {
                        // Truncating to zero drops any old or partial contents before the four new
                        // bytes are written.
                        writeChannel.truncate(0L);
                        // The explicit reset to position 0 only happens when the
                        // SKIP_POSITION_RESET flag is on and the device runs API level 19 or
                        // lower.
                        if(this.getUploadHelper().isFeatureEnabled(null, ConfigFlags.SKIP_POSITION_RESET) && Build.VERSION.SDK_INT <= 19) {
                            writeChannel.position(0L);
                        }
                        writeChannel.write(writeBuffer);
                        // force(true) flushes both the data and the file metadata to the device
                        // before the size is checked.
                        writeChannel.force(true);
                        // A size other than four bytes is logged, but the upgrade is still
                        // reported and the method returns.
                        if(writeChannel.size() != 4L) {
                            this.getLogger().error.log("Error writing to channel. Bytes written", writeChannel.size());
                        }
                        this.getLogger().info.log("Storage version upgraded. Previous, current version", storedVersion, currentVersion);
                        return;
                    }
                    catch(IOException e) {
                        this.getLogger().error.log("Failed to write to channel", e);
                    }
                }
                // Reached only when the channel is unusable or the write threw; the stored version
                // stays old, and openStorage will not try again.
                this.getLogger().error.log("Storage version upgrade failed. Previous, current version", storedVersion, currentVersion);
            }
        }
    }

    public final AnalyticsHelper getSettings() {
        AnalyticsHelper helper = this.codec;
        AnalyticsUploadController.requireComponent(helper);
        return helper;
    }

    /**
     * Checks that appContext is set and returns its EventNames, which handleAppInstall uses to
     * decide whether the app id has changed.
     */
    public final EventNames getServices() {
        AppContext appContext = this.appContext;
        Objects.requireNonNull(appContext, "null reference");
        return appContext.getEventNames();
    }

    /**
     * Handles an app request: invalid requests are ignored, non-install requests only refresh the
     * app record, and install requests run the full path inside a single database transaction.
     */
    public final void handleAppInstall(AppRequest appRequest) {
        this.getScheduler().assertRunning();
        this.ensureInitialized();
        Objects.requireNonNull(appRequest, "null reference");
        Trace.checkAppId(appRequest.appId);
        // Requests that fail isValidRequest are dropped with no database access and no logging.
        if(AnalyticsUploadController.isValidRequest(appRequest)) {
            AppDatabase appDatabase = this.database;
            AnalyticsUploadController.requireComponent(appDatabase);
            AppRecord appRecord = appDatabase.getApp(appRequest.appId);
            // When the stored record has no GMP app id but the request brings one, the record's
            // last-updated time is zeroed and the cached config for that app id is removed before
            // anything else reads them.
            if(appRecord != null && TextUtils.isEmpty(appRecord.getGmpAppId()) && !TextUtils.isEmpty(appRequest.gmpAppId)) {
                appRecord.setLastUpdated(0L);
                AppDatabase appDatabase1 = this.database;
                AnalyticsUploadController.requireComponent(appDatabase1);
                appDatabase1.updateApp(appRecord);
                AppConfigStore appConfigStore = this.configCache;
                AnalyticsUploadController.requireComponent(appConfigStore);
                String cachedAppId = appRequest.appId;
                appConfigStore.assertRunning();
                appConfigStore.configs.remove(cachedAppId);
            }
            // A non-install request stops after updateAppRecord and skips session reset, user
            // properties and event emission.
            if(!appRequest.isInstall) {
                this.updateAppRecord(appRequest);
                return;
            }
            long timestamp = appRequest.timestamp;
            // A timestamp of 0 means the request carried none, so the current wall-clock time in
            // milliseconds is used for every property and event below.
            if(timestamp == 0L) {
                Objects.requireNonNull((AppMeasurementClient) this.getClock());
                timestamp = System.currentTimeMillis();
            }
            // The session id and start are cleared before the install path records anything.
            AppState appState = this.appContext.getAppState();
            appState.assertRunning();
            appState.sessionId = null;
            appState.sessionStart = 0L;
            int appType = appRequest.appType;
            // Only app types 0 and 1 are accepted; any other value is logged and handled as 0,
            // which takes the first-open path.
            if(appType != 0 && appType != 1) {
                this.getLogger().warning.log("Incorrect app type, assuming installed app. appId, appType", Logger.sanitize(appRequest.appId), appType);
                appType = 0;
            }
            AppDatabase appDatabase2 = this.database;
            AnalyticsUploadController.requireComponent(appDatabase2);
            // Everything from here to setTransactionSuccessful runs in one transaction, and the
            // finally block ends it even if a step throws.
            appDatabase2.beginTransaction();
            try {
                AppDatabase appDatabase3 = this.database;
                AnalyticsUploadController.requireComponent(appDatabase3);
                UserPropertyRecord npaRecord = appDatabase3.getUserPropertyRecord(appRequest.appId, "_npa");
                // The _npa property is only managed here when it is absent or was set with origin
                // "auto"; a value with any other origin is left untouched.
                if(npaRecord == null || "auto".equals(npaRecord.origin)) {
                    Boolean adPersonalization = appRequest.adPersonalization;
                    if(adPersonalization != null) {
                        // True maps to 1 and false to 0; the property is written only when it is
                        // new or its value differs, so a repeated request with the same flag makes
                        // no write.
                        UserProperty npaProperty = new UserProperty("_npa", timestamp, Long.valueOf(adPersonalization.booleanValue() ? 1L : 0L), "auto");
                        if(npaRecord == null || !npaRecord.value.equals(npaProperty.value)) {
                            this.setUserProperty(npaProperty, appRequest);
                        }
                    }
                    else if(npaRecord != null) {
                        // A null flag with an existing auto record removes the property.
                        UserProperty clearedNpa = new UserProperty("_npa", timestamp, null, "auto");
                        this.removeUserProperty(clearedNpa, appRequest);
                    }
                }
                AppDatabase appDatabase4 = this.database;
                AnalyticsUploadController.requireComponent(appDatabase4);
                String requestAppId = appRequest.appId;
                Objects.requireNonNull(requestAppId, "null reference");
                AppRecord existingApp = appDatabase4.getApp(requestAppId);
                // When isGmpAppIdChanged reports a new id, all rows for the old app id are deleted
                // from the ten app-scoped tables, and existingApp is treated as absent afterwards.
                if(existingApp != null && this.getServices().isGmpAppIdChanged(appRequest.gmpAppId, existingApp.getGmpAppId(), appRequest.altAppId, existingApp.getAltAppId())) {
                    this.getLogger().warning.log("New GMP App Id passed in. Removing cached database data. appId", Logger.sanitize(existingApp.getAppId()));
                    AppDatabase appDatabase5 = this.database;
                    AnalyticsUploadController.requireComponent(appDatabase5);
                    String staleAppId = existingApp.getAppId();
                    appDatabase5.checkWritable();
                    appDatabase5.assertInitialized();
                    Trace.checkAppId(staleAppId);
                    try {
                        SQLiteDatabase sqLiteDatabase = appDatabase5.openWritableDatabase();
                        String[] whereArgs = {staleAppId};
                        // The ten delete counts are summed; for example 5 events, 2 user
                        // attributes and 1 app row give 8, and the info log fires only when the
                        // sum is above 0.
                        int deletedRows = sqLiteDatabase.delete("events", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("user_attributes", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("conditional_properties", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("apps", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("raw_events", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("raw_events_metadata", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("event_filters", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("property_filters", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("audience_filter_values", "app_id=?", whereArgs)
                                + sqLiteDatabase.delete("consent_settings", "app_id=?", whereArgs);
                        if(deletedRows > 0) {
                            appDatabase5.controller.getLogger().info.log("Deleted application data. app, records", staleAppId, deletedRows);
                        }
                    }
                    catch(SQLiteException e) {
                        appDatabase5.controller.getLogger().error.log("Error deleting application data. appId, error", Logger.sanitize(staleAppId), e);
                    }
                    // Clearing the record means no update event is emitted for it below.
                    existingApp = null;
                }
                if(existingApp != null) {
                    // An install timestamp equal to Integer.MIN_VALUE is never counted as changed;
                    // any other stored value that differs from the request's firstOpenTimestamp
                    // is.
                    boolean installChanged = existingApp.getInstallTimestamp() != -2147483648L && existingApp.getInstallTimestamp() != appRequest.firstOpenTimestamp;
                    String previousVersion = existingApp.getAppVersionName();
                    // An _au event carrying the previous version name in _pv is processed either
                    // when the install timestamp changed, or when the timestamp is
                    // Integer.MIN_VALUE and a non-null stored version name differs from the
                    // request's version.
                    if((existingApp.getInstallTimestamp() == -2147483648L && previousVersion != null && !previousVersion.equals(appRequest.appVersion)) || installChanged) {
                        Bundle updateBundle = new Bundle();
                        updateBundle.putString("_pv", previousVersion);
                        Event updateEvent = new Event("_au", new EventParams(updateBundle), "auto", timestamp);
                        this.processEvent(updateEvent, appRequest);
                    }
                }
                // The app record is refreshed from the request after the update check, so the
                // check above reads the old values.
                this.updateAppRecord(appRequest);
                EventAggregate firstEvent;
                boolean visit;
                // App type 0 looks up the stored _f aggregate and type 1 the _v aggregate; only
                // when none exists is the first-open or first-visit work done.
                if(appType == 0) {
                    AppDatabase appDatabase6 = this.database;
                    AnalyticsUploadController.requireComponent(appDatabase6);
                    firstEvent = appDatabase6.getEventAggregate(appRequest.appId, "_f");
                    visit = false;
                }
                else {
                    AppDatabase appDatabase6 = this.database;
                    AnalyticsUploadController.requireComponent(appDatabase6);
                    firstEvent = appDatabase6.getEventAggregate(appRequest.appId, "_v");
                    visit = true;
                }
                if(firstEvent == null) {
                    // Rounded up to the next full hour.
                    long nextHour = (timestamp / 3600000L + 1L) * 3600000L;
                    if(!visit) {
                        // The _fot property holds the rounded-up hour, while its own set time is
                        // the unrounded timestamp.
                        UserProperty firstOpenTime = new UserProperty("_fot", timestamp, Long.valueOf(nextHour), "auto");
                        this.setUserProperty(firstOpenTime, appRequest);
                        this.getScheduler().assertRunning();
                        InstallReferrerReporter reporter = this.installReferrerReporter;
                        Objects.requireNonNull(reporter, "null reference");
                        String packageName = appRequest.appId;
                        // A null or empty app id skips the referrer lookup with a verbose log but
                        // still continues to the first-open event.
                        if(packageName != null && !packageName.isEmpty()) {
                            reporter.owner.getScheduler().assertRunning();
                            // The reporter's availability is checked here and again just before
                            // binding.
                            if(!reporter.isAvailable()) {
                                reporter.owner.getLogger().debug.log("Install Referrer Reporter is not available");
                            }
                            else {
                                ReferrerConnection referrerConnection = new ReferrerConnection(reporter, packageName);
                                reporter.owner.getScheduler().assertRunning();
                                Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                                PackageManager packageManager = reporter.owner.context.getPackageManager();
                                if(packageManager == null) {
                                    reporter.owner.getLogger().verbose.log("Failed to obtain Package Manager to verify binding conditions for Install Referrer");
                                }
                                else {
                                    // Only the first service that resolves for the intent is
                                    // checked, and its package must match the expected store
                                    // package before binding.
                                    List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
                                    if(services != null && !services.isEmpty()) {
                                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                                        if(serviceInfo != null) {
                                            String servicePackage = serviceInfo.packageName;
                                            if(serviceInfo.name != null && "com.android.vending".equals(servicePackage) && reporter.isAvailable()) {
                                                Intent bindIntent = new Intent(intent);
                                                try {
                                                    // Flag 1 is Context.BIND_AUTO_CREATE; the result of
                                                    // bind only decides which status message is logged.
                                                    boolean bound = ServiceBinder.getInstance().bind(reporter.owner.context, bindIntent, referrerConnection, 1);
                                                    reporter.owner.getLogger().info.log("Install Referrer Service is", bound ? "available" : "not available");
                                                }
                                                catch(RuntimeException e) {
                                                    reporter.owner.getLogger().error.log("Exception occurred while binding to Install Referrer Service", e.getMessage());
                                                }
                                            }
                                            else {
                                                reporter.owner.getLogger().warning.log("Play Store version 8.3.73 or higher required for Install Referrer");
                                            }
                                        }
                                    }
                                    else {
                                        reporter.owner.getLogger().debug.log("Play Service for fetching Install Referrer is unavailable on device");
                                    }
                                }
                            }
                        }
                        else {
                            reporter.owner.getLogger().verbose.log("Install Referrer Reporter was called with invalid app package name");
                        }
                        this.getScheduler().assertRunning();
                        this.ensureInitialized();
                        // Every first-open flag starts at its default here, and later steps only
                        // raise _uwa, _sys, _sysu and _pfo from these values.
                        Bundle firstOpenBundle = new Bundle();
                        firstOpenBundle.putLong("_c", 1L);
                        firstOpenBundle.putLong("_r", 1L);
                        firstOpenBundle.putLong("_uwa", 0L);
                        firstOpenBundle.putLong("_pfo", 0L);
                        firstOpenBundle.putLong("_sys", 0L);
                        firstOpenBundle.putLong("_sysu", 0L);
                        firstOpenBundle.putLong("_et", 1L);
                        // _dac is added only for deferred-analytics requests and is otherwise
                        // absent from the bundle.
                        if(appRequest.deferredAnalytics) {
                            firstOpenBundle.putLong("_dac", 1L);
                        }
                        String firstOpenAppId = appRequest.appId;
                        Objects.requireNonNull(firstOpenAppId, "null reference");
                        AppDatabase appDatabase7 = this.database;
                        AnalyticsUploadController.requireComponent(appDatabase7);
                        Trace.checkAppId(firstOpenAppId);
                        appDatabase7.assertInitialized();
                        appDatabase7.checkWritable();
                        // The stored first_open_count feeds _pfo and, under
                        // FIRST_OPEN_UPDATE_GATE, decides whether _uwa is set.
                        long firstOpenCount = appDatabase7.getLongValue(firstOpenAppId, "first_open_count");
                        // With no PackageManager the package checks are skipped and _uwa, _sys,
                        // _sysu and the _fi property stay at their defaults.
                        if(this.appContext.context.getPackageManager() == null) {
                            this.getLogger().error.log("PackageManager is null, first open report might be inaccurate. appId", Logger.sanitize(firstOpenAppId));
                        }
                        else {
                            PackageInfo packageInfo;
                            try {
                                packageInfo = ContextHolder.of(this.appContext.context).context.getPackageManager().getPackageInfo(firstOpenAppId, 0);
                            }
                            catch(PackageManager.NameNotFoundException e) {
                                this.getLogger().error.log("Package info is null, first open report might be inaccurate. appId", Logger.sanitize(firstOpenAppId), e);
                                packageInfo = null;
                            }
                            if(packageInfo != null) {
                                long firstInstallTime = packageInfo.firstInstallTime;
                                // A first-install time of 0 skips both _uwa and the _fi property.
                                if(firstInstallTime != 0L) {
                                    boolean neverUpdated;
                                    // Differing first-install and last-update times mean the app
                                    // was updated since install; with FIRST_OPEN_UPDATE_GATE on,
                                    // _uwa is set to 1 only when first_open_count is 0, otherwise
                                    // it is always set.
                                    if(firstInstallTime != packageInfo.lastUpdateTime) {
                                        if(this.getUploadHelper().isFeatureEnabled(null, ConfigFlags.FIRST_OPEN_UPDATE_GATE)) {
                                            if(firstOpenCount == 0L) {
                                                firstOpenBundle.putLong("_uwa", 1L);
                                                firstOpenCount = 0L;
                                            }
                                        }
                                        else {
                                            firstOpenBundle.putLong("_uwa", 1L);
                                        }
                                        neverUpdated = false;
                                    }
                                    else {
                                        neverUpdated = true;
                                    }
                                    // _fi is 1 when the install and last-update times are equal
                                    // and 0 when they differ.
                                    UserProperty firstInstall = new UserProperty("_fi", timestamp, Long.valueOf(neverUpdated ? 1L : 0L), "auto");
                                    this.setUserProperty(firstInstall, appRequest);
                                }
                            }
                            ApplicationInfo applicationInfo;
                            try {
                                applicationInfo = ContextHolder.of(this.appContext.context).context.getPackageManager().getApplicationInfo(firstOpenAppId, 0);
                            }
                            catch(PackageManager.NameNotFoundException e) {
                                this.getLogger().error.log("Application info is null, first open report might be inaccurate. appId", Logger.sanitize(firstOpenAppId), e);
                                applicationInfo = null;
                            }
                            if(applicationInfo != null) {
                                // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so system apps get _sys
                                // set to 1.
                                if((applicationInfo.flags & 1) != 0) {
                                    firstOpenBundle.putLong("_sys", 1L);
                                }
                                // Bit 0x80 is ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, which sets
                                // _sysu to 1.
                                if((applicationInfo.flags & 0x80) != 0) {
                                    firstOpenBundle.putLong("_sysu", 1L);
                                }
                            }
                        }
                        // A negative count leaves _pfo at its default 0; for example a stored
                        // count of 2 sends _pfo as 2.
                        if(firstOpenCount >= 0L) {
                            firstOpenBundle.putLong("_pfo", firstOpenCount);
                        }
                        Event firstOpenEvent = new Event("_f", new EventParams(firstOpenBundle), "auto", timestamp);
                        this.dispatchEvent(firstOpenEvent, appRequest);
                    }
                    else {
                        // The visit path records _fvt with the rounded-up hour and skips the
                        // referrer and package checks that the first-open path makes.
                        UserProperty firstVisitTime = new UserProperty("_fvt", timestamp, Long.valueOf(nextHour), "auto");
                        this.setUserProperty(firstVisitTime, appRequest);
                        this.getScheduler().assertRunning();
                        this.ensureInitialized();
                        Bundle visitBundle = new Bundle();
                        visitBundle.putLong("_c", 1L);
                        visitBundle.putLong("_r", 1L);
                        visitBundle.putLong("_et", 1L);
                        if(appRequest.deferredAnalytics) {
                            visitBundle.putLong("_dac", 1L);
                        }
                        Event visitEvent = new Event("_v", new EventParams(visitBundle), "auto", timestamp);
                        this.dispatchEvent(visitEvent, appRequest);
                    }
                }
                else if(appRequest.hasCampaign) {
                    // When the _f or _v aggregate already exists, only a request with a campaign
                    // emits an event, an empty-bundle _cd.
                    Bundle campaignBundle = new Bundle();
                    Event campaignEvent = new Event("_cd", new EventParams(campaignBundle), "auto", timestamp);
                    this.dispatchEvent(campaignEvent, appRequest);
                }
                AppDatabase appDatabase8 = this.database;
                AnalyticsUploadController.requireComponent(appDatabase8);
                // Reached only when no step above threw; the finally block ends the transaction in
                // every case.
                appDatabase8.setTransactionSuccessful();
            }
            finally {
                AppDatabase appDatabase9 = this.database;
                AnalyticsUploadController.requireComponent(appDatabase9);
                appDatabase9.endTransaction();
            }
        }
    }

}

/*
 * Runs one upload pass for queued analytics data. upload() first confirms that the client-side
 * path was chosen and that there is no backoff, no upload in flight and a live network, then folds
 * pending raw events into bundles for a bounded number of passes. If the database names an app
 * with queued bundles, it reads that app's gzip-compressed bundles in rowid order up to a count
 * and byte limit, strips fields according to consent, merges them into one batch and posts an
 * UploadTask. Otherwise it picks an app with raw events and a stale config and fetches that
 * config. The fields pendingEvents, lastBundleTime and backoffTime carry state between passes, and
 * uploadEnabled with stopUploadServices() is reset in a finally block on every exit from the try.
 */
package app.measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import common.Checks;

/**
 * Holds the collaborators and mutable state that successive upload passes share.
 */
public final class AnalyticsUploadController implements UploadService {
    /**
     * Because this field is volatile, a write to it from one thread is seen by other threads
     * without extra locking.
     */
    public static volatile AnalyticsUploadController instance;
    public NetworkManager configBuilder;
    public BundleCache clock;
    public ScreenInfo listener;
    public AppDatabase database;
    /**
     * A non-zero lastAttempt is only used to log the elapsed time, and lastUploadTime is set to
     * the pass's timestamp just before the batch is posted.
     */
    public UploadTimes backoffs;
    public AppLogger logger;

    // ── Lifecycle flags ───────────────────────────────────────────────────────
    public boolean dbReady, uploadEnabled;
    // ── Timing ────────────────────────────────────────────────────────────────────
    public long backoffTime,lastBundleTime;
    // ── Pending upload state ──────────────────────────────────────────────────────
    public List pendingEvents;// non-null when an upload is in-flight
    public final AppContext appContext;
    public final AnalyticsHelper codec;
    public final NetworkManager configFetcher;
    public final AppConfigStore configCache;
    /**
     * Built during field initialization with this passed in, so it exists before the constructor
     * body runs.
     */
    public final ConnectionCallback eventSink = new EventForwarder(this);

    /** Bundles pending raw events and uploads the queued bundles of the next app, or fetches an
     *  expired config when no bundles are queued. */
    public final void upload() {
        getServices2().init();
        ensureInitialized();
        // The flag is raised outside the try but cleared in its finally block, so it is true while
        // the body runs, including on every early return.
        uploadEnabled = true;
        try {
            Objects.requireNonNull(appContext);
            // serviceEnabled is a tri-state Boolean. null means undecided and aborts with a
            // warning, true aborts with an error, and only false lets the pass continue.
            Boolean bool = appContext.getSettings().serviceEnabled;
            if (bool == null) {
                getLogger().warn.log("Upload data called on the client side before use of service was decided");
                return;
            }
            if (bool) {
                getLogger().error.log("Upload called in the client side when service should be used");
                return;
            } else if (backoffTime > 0L) {
                scheduleUpload();
                return;
            } else {
                getServices2().init();
                // A non-null pendingEvents marks a batch already handed off, so a second request
                // returns without rescheduling.
                if (pendingEvents != null) {
                    getLogger().info.log("Uploading requested multiple times");
                    return;
                }
                NetworkManager network = configFetcher;
                requireBuilder(network);
                // With no connection the pass reschedules instead of failing, so queued data waits
                // for a later attempt.
                if (!network.isConnected()) {
                    getLogger().info.log("Network not connected, ignoring upload request");
                    scheduleUpload();
                    return;
                } else {
                    Objects.requireNonNull((util.AppMeasurementClient) getClock());
                    long now = System.currentTimeMillis();

                    // Caps how many bundling passes run before the queue is read.
                    int batched = getUploadHelper().getInt(null, Flags.MAX_BUNDLE_PASSES);
                    getUploadHelper();
                    // The cutoff is now minus CONFIG_CACHE_TIME. For example, now = 1,000,000 ms
                    // and a cache time of 60,000 ms give 940,000, which is passed to
                    // bundleRawEvents.
                    long minEventTime = now - ((Long) Flags.CONFIG_CACHE_TIME.get(null)).longValue();
                    // The loop body is empty and the work happens in the condition. It stops at
                    // the cap or at the first false result, so a cap of 3 with false on the second
                    // call makes exactly two calls.
                    for (int i = 0; i < batched && bundleRawEvents(null, minEventTime); i++) {
                    }

                    // Zero means no recorded attempt. Math.abs keeps the logged interval positive
                    // even if the clock now reads earlier than the stored time.
                    long j = backoffs.lastAttempt.get();
                    if (j != 0L) {
                        getLogger().verbose.log("Uploading events. Elapsed time since last upload attempt (ms)", Math.abs(now - j));
                    }
                    AppDatabase queueDb = this.database;
                    requireBuilder(queueDb);
                    // The app id chooses the branch. A null or empty id skips the upload and goes
                    // to the stale-config fetch below.
                    String appId = queueDb.getLastAppId();
                    if (!TextUtils.isEmpty(appId)) {
                        // -1 is a sentinel meaning "not yet computed". The newest raw_events rowid
                        // is cached here once, stays -1 if the table is empty or the query fails,
                        // and is reset to -1 by the config branch.
                        if (lastBundleTime == -1L) {
                            AppDatabase db = this.database;
                            requireBuilder(db);
                            long id = -1L;
                            Cursor cursor = null;
                            try {
                                cursor = db.getWritableDatabase().rawQuery("select rowid from raw_events order by rowid desc limit 1;", null);
                                if (cursor.moveToFirst()) {
                                    id = cursor.getLong(0);
                                }
                            } catch(android.database.sqlite.SQLiteException e) {
                                db.runtime.getLogger().error.log("Error querying raw events", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            lastBundleTime = id;
                        }

                        int batchCount = getUploadHelper().getInt(appId, Flags.MAX_BUNDLES_PER_UPLOAD);
                        // A negative flag value is clamped to 0, which then fails the maxBytes > 0
                        // check below, as does a non-positive batchCount.
                        int maxBytes = Math.max(0, getUploadHelper().getInt(appId, Flags.MAX_UPLOAD_BYTES));

                        List list;

                        {
                            AppDatabase db = this.database;
                            requireBuilder(db);
                            Cursor cursor = null;
                            db.checkWorkerThread();
                            db.checkInitialized();
                            Checks.check(batchCount > 0);
                            Checks.check(maxBytes > 0);
                            Checks.checkNotEmpty(appId);
                            try {
                                // Rows are limited to batchCount, filtered to this app and ordered
                                // by rowid, so the oldest queued bundles go first. Column 0 is the
                                // rowid, column 1 the gzip blob and column 2 the retry count.
                                cursor = db.getWritableDatabase().query("queue", new String[]{"rowid", "data", "retry_count"}, "app_id=?", new String[]{appId}, null, null, "rowid", String.valueOf(batchCount));
                                if (cursor.moveToFirst()) {
                                    ArrayList list1 = new ArrayList<>();
                                    int totalSize = 0;
                                    // The loop keeps reading while rows remain and the accumulated
                                    // decompressed size is still within maxBytes.
                                    do {
                                        long sqliteId = cursor.getLong(0);
                                        try {

                                            AnalyticsHelper serializer = db.controller.codec;
                                            requireBuilder(serializer);
                                            byte[] trafficBytes = cursor.getBlob(1);
                                            try {
                                                ByteArrayInputStream bin = new ByteArrayInputStream(trafficBytes);
                                                // The blob is inflated in 1024-byte chunks until
                                                // read returns a non-positive count, which
                                                // GZIPInputStream reports as -1 at end of stream.
                                                GZIPInputStream gzipInputStream = new GZIPInputStream(bin);
                                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                                byte[] buffer = new byte[1024];
                                                while (true) {
                                                    int read = gzipInputStream.read(buffer);
                                                    if (read <= 0) {
                                                        break;
                                                    }
                                                    out.write(buffer, 0, read);
                                                }

                                                gzipInputStream.close();
                                                bin.close();

                                                trafficBytes = out.toByteArray();
                                            } catch (IOException e) {
                                                serializer.runtime.getLogger().error.log("Failed to ungzip content", e);
                                                // Rethrowing sends control to the outer catch, which
                                                // logs and skips this row while the loop goes on to
                                                // the next one.
                                                throw e;
                                            }

                                            byte[] decoded = trafficBytes;
                                            // The first bundle is always accepted, even when it is
                                            // larger than maxBytes, and later ones only if they
                                            // fit. With maxBytes 1000 and sizes 600 then 500, 1100
                                            // exceeds the limit and the loop breaks after one
                                            // bundle.
                                            if (list1.isEmpty() || decoded.length + totalSize <= maxBytes) {
                                                app.model.EventBundleBuilder builder = null;
                                                try {
                                                    builder = (app.model.EventBundleBuilder) AnalyticsHelper
                                                            .mergeFrom(app.model.EventBundle.newBuilder(), decoded);
                                                } catch (IOException e) {
                                                    // A bundle that fails to parse leaves builder null,
                                                    // so it is neither added nor counted toward
                                                    // totalSize.
                                                    db.runtime.getLogger().error
                                                            .log("Failed to merge queued bundle. appId", Logger.sanitize(appId), e);
                                                }
                                                if (builder != null) {
                                                    // A NULL retry_count leaves the builder's parsed
                                                    // value unchanged.
                                                    if (!cursor.isNull(2)) {
                                                        builder.setRetryCount(cursor.getInt(2));
                                                    }
                                                    totalSize += decoded.length;

                                                    // Each bundle is paired with its queue rowid so the
                                                    // rowids can be collected in the same order as the
                                                    // batch.
                                                    Pair pair = Pair.create((app.model.EventBundle) builder.build(), Long.valueOf(sqliteId));
                                                    list1.add(pair);

                                                }
                                            } else {
                                                break;
                                            }
                                        } catch (IOException e) {
                                            db.runtime.getLogger().error
                                                    .log("Failed to unzip queued bundle. appId", Logger.sanitize(appId), e);
                                        }
                                    } while (cursor.moveToNext() && totalSize <= maxBytes);

                                    list = list1;

                                } else {
                                    // With no queued rows, and also after a query error, the list
                                    // is empty and the pass ends without uploading or fetching a
                                    // config.
                                    list = Collections.emptyList();
                                }
                            } catch (android.database.sqlite.SQLiteException e) {
                                db.runtime.getLogger().error
                                        .log("Error querying bundles. appId", Logger.sanitize(appId), e);
                                list = Collections.emptyList();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }


                        if (!list.isEmpty()) {
                            // With AD_STORAGE consent, the batch is cut to the leading bundles
                            // that share the first non-empty appId. Bundles with an empty appId
                            // never cause a cut. For appIds ["", A, A, B, A], def is A and the
                            // list is cut at index 3, keeping three bundles.
                            if (getConsentState(appId).allows(ConsentType.AD_STORAGE)) {
                                String def = null;
                                for (int i = 0; i < list.size(); i++) {
                                    app.model.EventBundle bundle = (app.model.EventBundle) ((Pair) list.get(i)).first;
                                    if (!TextUtils.isEmpty(bundle.getAppId())) {
                                        def = bundle.getAppId();

                                        break;
                                    }
                                }
                                if (def != null) {
                                    int x = 0;
                                    while (x < list.size()) {
                                        app.model.EventBundle bundle = (app.model.EventBundle) ((Pair) list.get(x)).first;
                                        if (!TextUtils.isEmpty(bundle.getAppId()) && !bundle.getAppId().equals(def)) {
                                            // subList returns a view, and all later reads,
                                            // including size below, use this trimmed list.
                                            list = list.subList(0, x);
                                            break;
                                        }
                                        x++;
                                    }
                                }
                            }
                            app.model.BatchBuilder batch = app.model.Batch.newBuilder();
                            // The size is taken after trimming, so the loop and the list of rowids
                            // cover only the bundles that are sent.
                            int size = list.size();

                            ArrayList list1 = new ArrayList<>(list.size());

                            boolean additionalConsentCheckEnabled = false;
                            // Gaia data is kept only when the config value is exactly "1" and
                            // AD_STORAGE is allowed. Otherwise clearGaia runs on every bundle.
                            boolean enableConsentCheck = "1"
                                    .equals(getUploadHelper().configSource.getConfigValue(appId, "gaia_collection_enabled"));

                            if (enableConsentCheck && getConsentState(appId).allows(ConsentType.AD_STORAGE)) {
                                additionalConsentCheckEnabled = true;
                            }

                            boolean hasAdStorage = false;
                            if (getConsentState(appId).allows(ConsentType.AD_STORAGE)) {
                                hasAdStorage = true;
                            }

                            boolean hasAnalyticsStorage = false;
                            if (getConsentState(appId).allows(ConsentType.ANALYTICS_STORAGE)) {
                                hasAnalyticsStorage = true;
                            }

                            int i = 0;
                            while (i < size) {
                                app.model.EventBundleBuilder builder = (app.model.EventBundleBuilder)
                                        ((app.model.EventBundle) ((Pair) list.get(i)).first).toBuilder();
                                // Rowids are collected in batch order and later become
                                // pendingEvents.
                                list1.add(((Pair) list.get(i)).second);

                                getUploadHelper().prepare();
                                builder.applyDefaults();

                                // Every bundle in the batch is stamped with the same pass
                                // timestamp.
                                builder.setTimestamp(now);

                                Objects.requireNonNull(appContext);
                                builder.setFlag(false);

                                if (!additionalConsentCheckEnabled) {
                                    builder.clearGaia();
                                }
                                // Ad fields and ad ids are removed without AD_STORAGE consent, and
                                // analytics fields without ANALYTICS_STORAGE consent, before any
                                // hash is computed.
                                if (!hasAdStorage) {
                                    builder.clearAdFields();
                                    builder.clearAdIds();
                                }
                                if (!hasAnalyticsStorage) {
                                    builder.clearAnalyticsFields();
                                }

                                // The MD5 is taken over the bundle after consent stripping and
                                // before setHash, so it covers the bytes being sent except the
                                // hash field itself.
                                if (getUploadHelper().getBoolean(appId, Flags.UPLOAD_BUNDLE_HASH)) {
                                    byte[] bytes = ((app.model.EventBundle) builder.build()).toByteArray();
                                    AnalyticsHelper serializer = codec;
                                    requireBuilder(serializer);
                                    builder.setHash(serializer.md5Hash(bytes));
                                }
                                batch.add(builder);
                                i++;
                            }

                            String s4;
                            // Level 2 is Log.VERBOSE. The readable batch dump is built only when
                            // that level is enabled, and otherwise null is logged in its place.
                            if (Log.isLoggable(getLogger().getTag(), 2)) {
                                // Only built when verbose logging is enabled
                                AnalyticsHelper serializer = codec;
                                requireBuilder(serializer);
                                s4 = serializer.batchToString((app.model.Batch) batch.build());
                            } else {
                                s4 = null;
                            }
                            requireBuilder(codec);
                            // The batch bytes are sent as serialized, and their length is logged
                            // as the uncompressed size.
                            byte[] trafficBytes = ((app.model.Batch) batch.build()).toByteArray();
                            getUploadHelper();
                            // The upload URL comes from a flag read with a null key, so it is the
                            // same for every app.
                            String urlString = (String) Flags.UPLOAD_URL.get(null);
                            URL url = null;
                            try {
                                // A malformed URL throws here, before pendingEvents is set, so
                                // nothing is marked in flight and no task is posted.
                                url = new URL(urlString);
                                Checks.check(!list1.isEmpty());

                                if (pendingEvents != null) {
                                    getLogger().error.log("Set uploading progress before finishing the previous upload");
                                } else {
                                    // A copy of the rowid list is stored, so later changes to
                                    // list1 do not affect the in-flight set.
                                    pendingEvents = new ArrayList<>(list1);
                                }

                                // lastUploadTime is recorded before the post, so it reflects the
                                // attempt even if the network call later fails.
                                backoffs.lastUploadTime.set(now);
                                String s5 = size > 0 ? batch.firstBundle().getAppName()
                                        : "?";

                                getLogger().info.log("Uploading data. app, uncompressed size, data", s5, trafficBytes.length, s4);

                                dbReady = true;
                                NetworkManager uploadNetwork = configFetcher;
                                requireBuilder(uploadNetwork);
                                // This object is built from this controller and appId and passed
                                // as the last UploadTask argument.
                                androidx.appcompat.widget.coV eventDispatcher = new androidx.appcompat.widget.coV(this, appId);
                                uploadNetwork.checkWorkerThread();
                                uploadNetwork.checkInitialized();
                                Checks.checkNotNull(eventDispatcher);

                                URL validUrl = url;
                                // Posting hands the task to the services executor, so upload()
                                // returns without waiting for the network and pendingEvents stays
                                // set after the finally block runs.
                                uploadNetwork.runtime.getServices2().post(new UploadTask(
                                        uploadNetwork,
                                        appId,
                                        validUrl,
                                        trafficBytes,
                                        null,
                                        eventDispatcher));
                            } catch (MalformedURLException e) {

                                getLogger().error.log("Failed to parse upload URL. Not uploading. appId", Logger.sanitize(appId), urlString);
                            }
                        }
                    } else {
                        // Resetting the sentinel makes the next pass with queued bundles look up
                        // the newest raw_events rowid again.
                        lastBundleTime = -1L;
                        AppDatabase db = this.database;
                        requireBuilder(db);
                        getUploadHelper();
                        // This uses the same formula as the bundling cutoff: configs fetched
                        // before now minus CONFIG_CACHE_TIME count as stale.
                        long staleConfigTime = now - ((Long) Flags.CONFIG_CACHE_TIME.get(null)).longValue();
                        String candidateApp = null;
                        db.checkWorkerThread();
                        db.checkInitialized();

                        {
                            Cursor cursor = null;
                            try {
                                // Picks one app that has raw events and a config older than the
                                // cutoff, ordered by failed_config_fetch_time ascending. In SQLite
                                // a NULL sorts first, so an app with no recorded failure is chosen
                                // before one with any failure time.
                                cursor = db.getWritableDatabase().rawQuery("select app_id from apps where app_id in (select distinct app_id from raw_events) and config_fetched_time < ? order by failed_config_fetch_time limit 1;", new String[]{String.valueOf(staleConfigTime)});
                                if (cursor.moveToFirst()) {
                                    candidateApp = cursor.getString(0);
                                } else {
                                    db.runtime.getLogger().info.log("No expired configs for apps with pending events");
                                }
                            } catch (android.database.sqlite.SQLiteException e) {
                                db.runtime.getLogger().error.log("Error selecting expired configs", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }

                        String targetApp = candidateApp;
                        if (!TextUtils.isEmpty(targetApp)) {
                            AppDatabase db2 = this.database;
                            requireBuilder(db2);
                            // If the app id has no stored record, getApp yields null and no fetch
                            // is made.
                            AppRecord app = db2.getApp(targetApp);
                            if (app != null) {
                                fetchConfig(app);
                            }
                        }
                    }
                }
            }
        } finally {
            uploadEnabled = false;
            // Runs on every exit from the try, whether an early return, a normal end or an
            // exception, right after the flag is cleared.
            stopUploadServices();
        }
    }

}

/*
 * Keeps per-app measurement state in step with the local database, the config cache and the upload
 * backoff timers, and feeds events on to processing. Engagement time is summed into the "_se" or
 * "_lte" user properties, and the "_et" of an "_e" event is folded into the previous event when
 * session codes match. A config response is handled inside one database transaction: it records a
 * failure with backoff, or it stores the config and then uploads or schedules an upload. Resetting
 * an app deletes its rows from every related table. Removing a conditional property fires its
 * trigger event. Most methods reach storage through the shared database field, and
 * ensureInitialized guards the entry points that call it.
 */
package app.measurement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import client.AppMeasurementClient;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import app.model.BundleBuilder;
import model.EventBatch;
import model.MeasurementBundle;
import model.Param;
import model.Params;
import model.UserProperty;
import model.UserPropertyBuilder;
import com.google.android.gms.common.util.Clock;
import util.Trace;

public final class AnalyticsUploadController implements BundleSink {

  /**
   * ensureInitialized throws until this is true.
   */
  public boolean initialized = false;

  public BundleDatabase database;
  public final Map configsByApp;
  public final EventRecorder eventRecorder;
  public List listeners;
  public SessionTracker sessionTracker;
  public final AnalyticsHelper codec;
  public EventFilter eventFilter;
  public final NetworkManager configFetcher;
  public final AppConfigStore configCache;
  public boolean uploadEnabled;
  public InstallReferrerReporter installReferrerReporter;
  public UploadTimes backoffs;
  public ScreenInfo listener;
  public List pendingEvents;
  public List pendingCopy;
  public FileLock dbLock;
  public String lastAppId;
  /**
   * Cleared in onConfigFetched's outer finally, whatever the response or any exception.
   */
  public boolean fetchInProgress;
  public final AppContext appContext;
  public final ConnectionCallback eventSink = new EventForwarder(this);

  /**
   * Adds value to the stored "_se" (session-scoped) or "_lte" (lifetime) property for the app id
   * that eventParams.getName() returns. The total goes into the bundle's repeated properties and
   * is persisted only when value is positive. Example: stored 5000, value 1200 gives 6200.
   */
  public final void bumpEngagementProperty(BundleBuilder eventParams, long value, boolean isSessionScoped) {
    long timestamp;
    String propertyName = isSessionScoped ? "_se" : "_lte";
    BundleDatabase db = database;
    requireComponent(db);
    UserPropertyRecord existing = db.getUserProperty(eventParams.getName(), propertyName);

    UserPropertyRecord updated;
    // With no stored row or a null value, the total starts at value itself.
    if (existing == null || existing.value == null) {
      String appId = eventParams.getName();
      Clock clk = getClock();
      // The clock is only checked as an AppMeasurementClient; the time comes from
      // System.currentTimeMillis.
      Objects.requireNonNull((AppMeasurementClient) clk);
      timestamp = System.currentTimeMillis();
      updated = new UserPropertyRecord(appId, "auto", propertyName, timestamp, Long.valueOf(value));
    } else {
      String appId = eventParams.getName();
      Clock clk = getClock();
      Objects.requireNonNull((AppMeasurementClient) clk);
      timestamp = System.currentTimeMillis();
      // The stored value must be a Long, or the cast throws ClassCastException.
      updated = new UserPropertyRecord(appId, "auto", propertyName, timestamp, Long.valueOf(((Long) existing.value) + value));
    }

    UserPropertyBuilder propertyBuilder = UserProperty.newBuilder();
    propertyBuilder.setName(propertyName);
    Clock clk2 = getClock();
    Objects.requireNonNull((AppMeasurementClient) clk2);
    // This is a second time read, so the bundle's timestamp can differ slightly from the record's.
    propertyBuilder.setTimestamp(System.currentTimeMillis());
    propertyBuilder.setValue((Long) updated.value);
    UserProperty userProp = (UserProperty) propertyBuilder.build();

    // A negative index means the property is absent, so it is appended; otherwise the entry in
    // place is replaced, so the name never repeats.
    int idx = AnalyticsHelper.indexOfName(eventParams, propertyName);
    if (idx >= 0) {
      // A built bundle is made mutable before its data is edited.
      if (((BundleBuilder) eventParams).isBuilt) {
        ((BundleBuilder) eventParams).makeMutable();
        ((BundleBuilder) eventParams).isBuilt = false;
      }
      MeasurementBundle.setRepeatedAt((MeasurementBundle) ((BundleBuilder) eventParams).dataBundle, idx, userProp);
    } else {
      if (((BundleBuilder) eventParams).isBuilt) {
        ((BundleBuilder) eventParams).makeMutable();
        ((BundleBuilder) eventParams).isBuilt = false;
      }
      MeasurementBundle.addRepeated((MeasurementBundle) ((BundleBuilder) eventParams).dataBundle, userProp);
    }

    // For zero or a negative value the bundle still gets the total, but nothing is stored or
    // logged.
    if (value > 0L) {
      BundleDatabase db2 = database;
      requireComponent(db2);
      db2.setUserProperty(updated);
      String scopeLabel = isSessionScoped ? "session-scoped" : "lifetime";
      getLogger().info.logTwo("Updated engagement user property. scope, value", scopeLabel, updated.value);
    }
  }

  /**
   * currentEvent must be named "_e". Returns true when the previous event's "_pc" equals the
   * current "_sc", whether or not any duration moved. A missing "_pc" returns false. When the
   * current "_et" is a positive long, the previous "_et" becomes the sum and the current event is
   * marked "_fr"=1. Example: 300 plus a previous 700 gives 1000.
   */
  public final boolean mergeEngagementTotals(EventBatch currentEvent, EventBatch previousEvent) {
    Trace.checkTrue("_e".equals(currentEvent.getName()));
    requireComponent(codec);

    Param scParam = AnalyticsHelper.findParam((Params) currentEvent.getParams(), "_sc");
    String currentSessionCode = scParam == null ? null : scParam.getStringValue();

    requireComponent(codec);
    Param pcParam = AnalyticsHelper.findParam((Params) previousEvent.getParams(), "_pc");
    String previousSessionCode = pcParam == null ? null : pcParam.getStringValue();

    if (previousSessionCode != null && previousSessionCode.equals(currentSessionCode)) {
      Trace.checkTrue("_e".equals(currentEvent.getName()));
      requireComponent(codec);

      Param etParam = AnalyticsHelper.findParam((Params) currentEvent.getParams(), "_et");
      if (etParam != null && etParam.isLongValue()) {
        long currentDuration = etParam.getLongValue();
        if (currentDuration > 0L) {
          long duration = currentDuration;
          requireComponent(codec);
          etParam = AnalyticsHelper.findParam((Params) previousEvent.getParams(), "_et");
          // A missing or non-positive previous duration is not added, so the previous event simply
          // takes the current one.
          if (etParam != null && etParam.getLongValue() > 0L) {
            duration += etParam.getLongValue();
          }
          requireComponent(codec);
          AnalyticsHelper.putParam(previousEvent, "_et", duration);
          requireComponent(codec);
          AnalyticsHelper.putParam(currentEvent, "_fr", 1L);
        }
      }
      return true;
    }
    return false;
  }

  public final void ensureInitialized() {
    if (!initialized) {
      throw new IllegalStateException("UploadController is not initialized");
    }
  }

  @Override
  public final Context getContext() {
    return appContext.context;
  }

  @Override
  public final Clock getClock() {
    return Objects.requireNonNull(appContext, "null reference").clock;
  }

  @Override
  public final ServiceRegistry getServiceRegistry() {
    return Objects.requireNonNull(appContext, "null reference").getServices();
  }

  /**
   * First replaces listeners with a copy of pendingEvents, when that list exists. It then deletes
   * every row for the app id from ten tables. consent.appId must be non-null and non-empty.
   */
  public final void resetAnalyticsData(ConsentSettings consent) {
    if (pendingEvents != null) {
      listeners = new ArrayList();
      ((List) listeners).addAll(pendingEvents);
    }
    BundleDatabase db = database;
    requireComponent(db);
    String appId = consent.appId;
    Objects.requireNonNull(appId, "null reference");
    Trace.checkNotEmpty(appId);

    // Worker-thread and init checks run before the writable database is opened.
    db.checkOnWorkerThread();
    db.checkInitialized();
    try {
      SQLiteDatabase sqlDb = db.getWritableDatabase();
      String[] args = new String[]{appId};
      int totalDeleted =
          sqlDb.delete("apps", "app_id=?", args)
          + sqlDb.delete("events", "app_id=?", args)
          + sqlDb.delete("user_attributes", "app_id=?", args)
          + sqlDb.delete("conditional_properties", "app_id=?", args)
          + sqlDb.delete("raw_events", "app_id=?", args)
          + sqlDb.delete("raw_events_metadata", "app_id=?", args)
          + sqlDb.delete("queue", "app_id=?", args)
          + sqlDb.delete("audience_filter_values", "app_id=?", args)
          + sqlDb.delete("main_event_params", "app_id=?", args)
          + sqlDb.delete("default_event_params", "app_id=?", args);

      // Row counts are summed and logged only when something was deleted.
      if (totalDeleted > 0) {
        db.controller.getLogger().info.logTwo("Reset analytics data. app, records", appId, totalDeleted);
      }
    } catch (SQLiteException e) {
      db.controller.getLogger().error.logTwo("Error resetting analytics data. appId, error", AppLogger.sanitize(appId), e);
    }

    if (consent.installRequired) {
      handleAppInstall(consent);
    }
  }

  /**
   * The outer finally always clears fetchInProgress and stops upload services, even if the
   * transaction throws.
   */
  public final void onConfigFetched(
      String appId, int statusCode, Throwable throwable, byte[] body, Map responseHeaders) {
    getServiceRegistry().initialize();
    ensureInitialized();
    Trace.checkNotEmpty(appId);

    try {
      // A null body counts as empty, so the logged size is 0.
      if (body == null) {
        body = new byte[0];
      }

      LogChannel infoLog = getLogger().info;
      Integer responseSize = body.length;
      infoLog.logOne("onConfigFetched. Response size", responseSize);
      BundleDatabase db = database;
      requireComponent(db);
      db.beginTransaction();

      try {
        BundleDatabase db2 = database;
        requireComponent(db2);
        AppMetadata record = db2.getAppRecord(appId);
        // 200, 204 and 304 only count as success when no error came with them
        boolean responseOk;
        if (statusCode != 200 && statusCode != 204) {
          if (statusCode != 304) {
            responseOk = false;
          } else {
            statusCode = 304;
            responseOk = throwable == null;
          }
        } else {
          responseOk = throwable == null;
        }

        // With no app record nothing is saved, but the transaction is still marked successful.
        if (record == null) {
          getLogger().warning.logOne("App does not exist in onConfigFetched. appId", AppLogger.sanitize(appId));
        } else if (!responseOk && statusCode != 404) {
          Clock clk = getClock();
          Objects.requireNonNull((AppMeasurementClient) clk);
          record.setFetchTime(System.currentTimeMillis());
          BundleDatabase db3 = database;
          requireComponent(db3);
          db3.saveAppRecord(record);
          getLogger().info.logTwo("Fetching config failed. code, error", Integer.valueOf(statusCode), throwable);
          AppConfigStore cfg = configCache;
          requireComponent(cfg);
          cfg.ensureLoaded();
          // Clearing the cached version for this app drops what the config store had recorded.
          cfg.configVersions.put(appId, null);

          BackoffTimer configBackoff = backoffs.configTimer;
          Clock clk2 = getClock();
          Objects.requireNonNull((AppMeasurementClient) clk2);
          configBackoff.recordAttempt(System.currentTimeMillis());
          // 503 and 429 also record an attempt on the rate-limit timer, so both timers advance.
          if (statusCode == 503 || statusCode == 429) {
            BackoffTimer rateBackoff = backoffs.rateLimitTimer;
            Clock clk3 = getClock();
            Objects.requireNonNull((AppMeasurementClient) clk3);
            rateBackoff.recordAttempt(System.currentTimeMillis());
          }

          scheduleUpload();
        } else {
          List lastModifiedValues;
          if (responseHeaders != null) {
            // Header lookup is by the exact key "Last-Modified", and only the first value is used.
            lastModifiedValues = (List) responseHeaders.get("Last-Modified");
          } else {
            lastModifiedValues = null;
          }
          String lastModified =
              lastModifiedValues != null && lastModifiedValues.size() > 0 ? (String) lastModifiedValues.get(0) : null;

          // Here statusCode is 200 or 204, so the body is stored. For 404 or 304 an empty config
          // is stored only when none is cached, so an existing config is kept.
          if (statusCode != 404 && statusCode != 304) {
            AppConfigStore cfg2 = configCache;
            requireComponent(cfg2);
            cfg2.storeRemoteConfig(appId, body, lastModified);
          } else {
            AppConfigStore cfg3 = configCache;
            requireComponent(cfg3);
            if (cfg3.getConfig(appId) == null) {
              AppConfigStore cfg4 = configCache;
              requireComponent(cfg4);
              cfg4.storeRemoteConfig(appId, null, null);
            }
          }

          Clock clk4 = getClock();
          Objects.requireNonNull((AppMeasurementClient) clk4);
          record.setLastUpdate(System.currentTimeMillis());
          BundleDatabase db4 = database;
          requireComponent(db4);
          db4.saveAppRecord(record);
          if (statusCode == 404) {
            getLogger().verbose.logOne("Config not found. Using empty config. appId", appId);
          } else {
            getLogger().info.logTwo("Successfully fetched config. Got network response. code, size",
                Integer.valueOf(statusCode),
                responseSize);
          }

          NetworkManager networkMgr = configFetcher;
          requireComponent(networkMgr);
          // An immediate upload needs both a network connection and uploadable data; otherwise one
          // is scheduled.
          if (!networkMgr.isNetworkAvailable() || !hasUploadableData()) {
            scheduleUpload();
          } else {
            upload();
          }
        }

        // Reached from all three branches when nothing throws; endTransaction in finally commits
        // or else rolls back.
        BundleDatabase db5 = database;
        requireComponent(db5);
        db5.setTransactionSuccessful();
      } finally {
        BundleDatabase db6 = database;
        requireComponent(db6);
        db6.endTransaction();
      }
    } finally {
      fetchInProgress = false;
      stopUploadServices();
    }
  }

  public final UploadHelper getUploadHelper() {
    Objects.requireNonNull(appContext, "null reference");
    return appContext.uploadHelper;
  }

  /**
   * Returns null unless analytics storage is granted.
   */
  public final String generateRandomId(ConsentState consentState) {
    if (!consentState.isGranted(ConsentType.ANALYTICS_STORAGE)) {
      return null;
    } else {
      byte[] bytes = new byte[16];
      getServices().getRandom().nextBytes(bytes);
      // Sixteen random bytes make a non-negative 128-bit value. If leading bytes are zero, %032x
      // pads with zeros, so the result is always 32 hex digits.
      return String.format(Locale.US, "%032x", new BigInteger(1, bytes));
    }
  }

  public final BundleDatabase getDatabase() {
    BundleDatabase db = database;
    requireComponent(db);
    return db;
  }

  /**
   * Drops the event when no record exists or the record's app id is empty. A false version check
   * also drops it. An unknown package (null) only logs a warning, skipped for "_ui", and
   * processing goes on.
   */
  public final void dispatchEventForApp(Event event, String appId) {
    BundleDatabase db = database;
    requireComponent(db);
    AppMetadata record = db.getAppRecord(appId);
    if (record != null && !TextUtils.isEmpty(record.getAppId())) {
      Boolean versionCheck = matchesAppVersion(record);
      if (versionCheck == null) {
        if (!"_ui".equals(event.name)) {
          getLogger().warning.logOne("Could not find package. appId", AppLogger.sanitize(appId));
        }
      } else if (!versionCheck) {
        getLogger().error.logOne("App version does not match; dropping event. appId", AppLogger.sanitize(appId));
        return;
      }

      String gmpId = record.getGmpAppId();
      String appIdField = record.getAppId();
      long firstOpen = record.getFirstOpenTime();
      String appName = record.getAppName();
      long firstEvent = record.getLastEventTime();
      long previousEvent = record.getDeferredTime();
      boolean limitedCollection = record.isAnalyticsEnabled();
      String vcVersion = record.getAppVersion();
      // Locals keep the getter they were read from even where the names differ, as with firstEvent
      // from getLastEventTime.
      long startupCount = record.getTimezoneOffset();
      boolean appForeground = record.isMeasurementEnabled();
      String appInstanceId = record.getAppInstanceId();
      record.owner.getServices().initialize();
      Boolean measurementEnabled = record.measurementFlag;
      long googlePlayFlag = record.getUploadTime();
      List googlePlayStatus = record.getExtraParams();
      String consentStatus = getConsentState(appId).getStatusString();
      // The constructor arguments are positional, and the literals fill the fields with no value
      // on the record. Keep the order when editing.
      ConsentSettings consentSettings =
          new ConsentSettings(
              appId,
              gmpId,
              appIdField,
              firstOpen,
              appName,
              firstEvent,
              previousEvent,
              (String) null,
              limitedCollection,
              false,
              vcVersion,
              startupCount,
              0L,
              0,
              appForeground,
              false,
              appInstanceId,
              measurementEnabled,
              googlePlayFlag,
              googlePlayStatus,
              consentStatus);

      processEvent(event, consentSettings);
    } else {
      getLogger().debug.logOne("No app data available; dropping event", appId);
    }
  }

  /**
   * Does nothing when the request is invalid. Without installRequired it only updates the app
   * record and leaves the property in place. Otherwise the update, the removal and the trigger
   * event run in one transaction.
   */
  public final void clearConditionalProperty(ConditionalProperty conditional, ConsentSettings consent) {
    Objects.requireNonNull(conditional, "null reference");
    Trace.checkNotEmpty(conditional.name);
    Objects.requireNonNull(conditional.payload, "null reference");
    Trace.checkNotEmpty(conditional.payload.name);
    getServiceRegistry().initialize();
    ensureInitialized();
    if (isValidRequest(consent)) {
      if (!consent.installRequired) {
        updateAppRecord(consent);
      } else {
        BundleDatabase db = database;
        requireComponent(db);
        db.beginTransaction();

        try {
          updateAppRecord(consent);
          String appId = conditional.name;
          Objects.requireNonNull(appId, "null reference");
          BundleDatabase db2 = database;
          requireComponent(db2);
          ConditionalProperty existing = db2.getConditionalProperty(appId, conditional.payload.name);
          if (existing != null) {
            getLogger().debug.logTwo(
                "Removing conditional user property",
                conditional.name,
                appContext.formatter.formatValue(conditional.payload.name));
            BundleDatabase db3 = database;
            requireComponent(db3);
            db3.removeConditionalProperty(appId, conditional.payload.name);
            // Triggered state is cleared only for a property that was active.
            if (existing.isActive) {
              BundleDatabase db4 = database;
              requireComponent(db4);
              db4.clearTriggered(appId, conditional.payload.name);
            }

            if (conditional.triggerEvent != null) {
              EventParams eventParams = conditional.triggerEvent.params;
              // When the trigger event has no params, a null bundle is passed.
              Bundle params = eventParams != null ? eventParams.toBundle() : null;
              EventNames hub = getServices();
              Event triggerEvent = conditional.triggerEvent;
              Objects.requireNonNull(triggerEvent, "null reference");
              // The event is stamped with the stored property's timestamp, not the current time.
              Event createdEvent = hub.createEvent(
                  appId,
                  triggerEvent.name,
                  params,
                  existing.timestamp,
                  conditional.triggerEvent.origin,
                  true,
                  true);
              Objects.requireNonNull(createdEvent, "null reference");
              handleEvent(createdEvent, consent);
            }
          } else {
            getLogger().warning.logTwo(
                "Conditional user property doesn't exist",
                AppLogger.sanitize(conditional.name),
                appContext.formatter.formatValue(conditional.payload.name));
          }

          // Committed even when the property was missing, so the app record update persists.
          BundleDatabase db5 = database;
          requireComponent(db5);
          db5.setTransactionSuccessful();
        } finally {
          BundleDatabase db6 = database;
          requireComponent(db6);
          db6.endTransaction();
        }
      }
    }
  }

}

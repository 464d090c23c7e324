/*
 * Registers the measurement upload, store and config flags on one FlagFactory at class load and
 * exposes them through the ConfigSource getters. Each static field keeps the handle returned by a
 * define call. Each getter reads that handle's current value on every call and casts it to Long or
 * String to match how it was defined. Nothing is held per instance, so all instances see the same
 * flags. The static block finishes before any getter can run, as Java class initialization
 * guarantees.
 */
package app.model;

public final class MeasurementConfig implements ConfigSource {

   /**
    * Handles set once in the static block; each field has exactly one getter below.
    */
   public static final Flag adIdCacheTime;
   public static final Flag maxBundlesPerIteration;

   public static final Flag configCacheTime;

   public static final Flag urlAuthority;
   public static final Flag urlScheme;
   public static final Flag debugUploadInterval;
   public static final Flag maxCurrencyTracked;
   public static final Flag maxStoredEventsPerApp;
   public static final Flag maxExperimentIds;
   public static final Flag filterResultMaxCount;
   public static final Flag alarmMinimumInterval;
   public static final Flag uploadMinimumDelay;
   public static final Flag monitoringSamplePeriod;
   public static final Flag realtimeUploadInterval;
   public static final Flag refreshBlacklistedConfigInterval;
   public static final Flag serviceIdleDisconnectMillis;
   public static final Flag staleDataDeletionInterval;
   public static final Flag attributionCacheTtl;
   public static final Flag uploadBackoffPeriod;
   public static final Flag initialUploadDelayTime;
   public static final Flag uploadInterval;
   public static final Flag maxBundleSize;
   public static final Flag maxBundles;
   public static final Flag maxConversionsPerDay;
   public static final Flag maxErrorEventsPerDay;
   public static final Flag maxEventsPerBundle;
   public static final Flag maxEventsPerDay;
   public static final Flag maxPublicEventsPerDay;
   public static final Flag maxQueueTime;
   public static final Flag maxRealtimeEventsPerDay;
   public static final Flag maxBatchSize;
   public static final Flag retryCount;
   public static final Flag retryTime;
   /**
    * One of only three String flags, along with urlScheme and urlAuthority; getUploadUrl,
    * getUrlScheme and getUrlAuthority are the only getters that cast to String.
    */
   public static final Flag uploadUrl;
   public static final Flag windowInterval;

   static {
      // A single factory bound to one config URI serves every definition below, so all keys share
      // that source.
      FlagFactory flags = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement"));
      adIdCacheTime = flags.defineLong("measurement.ad_id_cache_time", 10000L);
      maxBundlesPerIteration = flags.defineLong("measurement.max_bundles_per_iteration", 100L);
      configCacheTime = flags.defineLong("measurement.config.cache_time", 86400000L);
      // Definitions with no field (this one, the service cache time and the service log tag) have
      // their return values dropped, so no getter here reads them.
      flags.defineString("measurement.log_tag", "");
      urlAuthority = flags.defineString("measurement.config.url_authority", "app-measurement.com");
      urlScheme = flags.defineString("measurement.config.url_scheme", "https");
      debugUploadInterval = flags.defineLong("measurement.upload.debug_upload_interval", 1000L);
      maxCurrencyTracked = flags.defineLong("measurement.lifetimevalue.max_currency_tracked", 4L);
      maxStoredEventsPerApp = flags.defineLong("measurement.store.max_stored_events_per_app", 100000L);
      maxExperimentIds = flags.defineLong("measurement.experiment.max_ids", 50L);
      filterResultMaxCount = flags.defineLong("measurement.audience.filter_result_max_count", 200L);
      alarmMinimumInterval = flags.defineLong("measurement.alarm_manager.minimum_interval", 60000L);
      uploadMinimumDelay = flags.defineLong("measurement.upload.minimum_delay", 500L);
      // The key names milliseconds, so this default of 86400000 is 24 hours; configCacheTime and
      // staleDataDeletionInterval use the same number.
      monitoringSamplePeriod = flags.defineLong("measurement.monitoring.sample_period_millis", 86400000L);
      realtimeUploadInterval = flags.defineLong("measurement.upload.realtime_upload_interval", 10000L);
      refreshBlacklistedConfigInterval = flags.defineLong("measurement.upload.refresh_blacklisted_config_interval", 604800000L);
      flags.defineLong("measurement.config.cache_time.service", 3600000L);
      // The key's millis suffix makes this default 5000 ms, or five seconds.
      serviceIdleDisconnectMillis = flags.defineLong("measurement.service_client.idle_disconnect_millis", 5000L);
      flags.defineString("measurement.log_tag.service", "");
      staleDataDeletionInterval = flags.defineLong("measurement.upload.stale_data_deletion_interval", 86400000L);
      attributionCacheTtl = flags.defineLong("measurement.sdk.attribution.cache.ttl", 604800000L);
      uploadBackoffPeriod = flags.defineLong("measurement.upload.backoff_period", 43200000L);
      initialUploadDelayTime = flags.defineLong("measurement.upload.initial_upload_delay_time", 15000L);
      uploadInterval = flags.defineLong("measurement.upload.interval", 3600000L);
      // 65536 is 64 × 1024; maxBatchSize below has the same default.
      maxBundleSize = flags.defineLong("measurement.upload.max_bundle_size", 65536L);
      maxBundles = flags.defineLong("measurement.upload.max_bundles", 100L);
      maxConversionsPerDay = flags.defineLong("measurement.upload.max_conversions_per_day", 500L);
      maxErrorEventsPerDay = flags.defineLong("measurement.upload.max_error_events_per_day", 1000L);
      maxEventsPerBundle = flags.defineLong("measurement.upload.max_events_per_bundle", 1000L);
      maxEventsPerDay = flags.defineLong("measurement.upload.max_events_per_day", 100000L);
      maxPublicEventsPerDay = flags.defineLong("measurement.upload.max_public_events_per_day", 50000L);
      // 2419200000 is above Integer.MAX_VALUE (2147483647), so this default can be written only as
      // a long literal.
      maxQueueTime = flags.defineLong("measurement.upload.max_queue_time", 2419200000L);
      // At 10, this is by far the smallest per-day cap, beside 500 conversions, 1000 error events,
      // 50000 public events and 100000 total events.
      maxRealtimeEventsPerDay = flags.defineLong("measurement.upload.max_realtime_events_per_day", 10L);
      maxBatchSize = flags.defineLong("measurement.upload.max_batch_size", 65536L);
      // retryCount and retryTime are separate flags, and nothing in this class ties one to the
      // other.
      retryCount = flags.defineLong("measurement.upload.retry_count", 6L);
      retryTime = flags.defineLong("measurement.upload.retry_time", 1800000L);
      uploadUrl = flags.defineString("measurement.upload.url", "https://app-measurement.com/a");
      windowInterval = flags.defineLong("measurement.upload.window_interval", 3600000L);
   }

   /**
    * Each long getter unboxes on return, so a null flag value would throw NullPointerException,
    * and a value of another type would fail the cast with ClassCastException.
    */
   @Override
   public final long getRealtimeUploadInterval() { return (Long)realtimeUploadInterval.getValue(); }
   @Override
   public final long getAlarmMinimumInterval() { return (Long)alarmMinimumInterval.getValue(); }
   @Override
   public final long getDebugUploadInterval() { return (Long)debugUploadInterval.getValue(); }
   @Override
   public final long getFilterResultMaxCount() { return (Long)filterResultMaxCount.getValue(); }
   @Override
   public final long getMaxBundlesPerIteration() { return (Long)maxBundlesPerIteration.getValue(); }
   @Override
   public final long getAttributionCacheTtl() { return (Long)attributionCacheTtl.getValue(); }
   @Override
   public final long getMaxBundles() { return (Long)maxBundles.getValue(); }
   @Override
   public final long getUploadBackoffPeriod() { return (Long)uploadBackoffPeriod.getValue(); }
   @Override
   public final long getMaxEventsPerDay() { return (Long)maxEventsPerDay.getValue(); }
   @Override
   public final long getMaxStoredEventsPerApp() { return (Long)maxStoredEventsPerApp.getValue(); }
   @Override
   public final long getMaxErrorEventsPerDay() { return (Long)maxErrorEventsPerDay.getValue(); }
   /**
    * The String getters return the reference directly, with no unboxing step.
    */
   @Override
   public final String getUrlScheme() { return (String)urlScheme.getValue(); }
   @Override
   public final String getUrlAuthority() { return (String)urlAuthority.getValue(); }
   @Override
   public final long getRefreshBlacklistedConfigInterval() { return (Long)refreshBlacklistedConfigInterval.getValue(); }
   @Override
   public final long getMaxBatchSize() { return (Long)maxBatchSize.getValue(); }
   @Override
   public final long getMaxBundleSize() { return (Long)maxBundleSize.getValue(); }
   @Override
   public final String getUploadUrl() { return (String)uploadUrl.getValue(); }
   @Override
   public final long getRetryCount() { return (Long)retryCount.getValue(); }
   @Override
   public final long getMaxEventsPerBundle() { return (Long)maxEventsPerBundle.getValue(); }
   /**
    * Reads maxExperimentIds; the getter's word order differs from the field's.
    */
   @Override
   public final long getExperimentMaxIds() { return (Long)maxExperimentIds.getValue(); }
   /**
    * Its default equals those of getMonitoringSamplePeriod and getStaleDataDeletionInterval.
    */
   @Override
   public final long getConfigCacheTime() { return (Long)configCacheTime.getValue(); }
   @Override
   public final long getMaxCurrencyTracked() { return (Long)maxCurrencyTracked.getValue(); }
   /**
    * Default 10000, the same number as realtimeUploadInterval's.
    */
   @Override
   public final long getAdIdCacheTime() { return (Long)adIdCacheTime.getValue(); }
   /**
    * Returns the cap as stored, with no clamping or validation here.
    */
   @Override
   public final long getMaxRealtimeEventsPerDay() { return (Long)maxRealtimeEventsPerDay.getValue(); }
   @Override
   public final long getMonitoringSamplePeriod() { return (Long)monitoringSamplePeriod.getValue(); }
   @Override
   public final long getUploadMinimumDelay() { return (Long)uploadMinimumDelay.getValue(); }
   @Override
   public final long getWindowInterval() { return (Long)windowInterval.getValue(); }
   @Override
   public final long getServiceIdleDisconnectMillis() { return (Long)serviceIdleDisconnectMillis.getValue(); }
   @Override
   public final long getMaxConversionsPerDay() { return (Long)maxConversionsPerDay.getValue(); }
   @Override
   public final long getMaxPublicEventsPerDay() { return (Long)maxPublicEventsPerDay.getValue(); }
   @Override
   public final long getInitialUploadDelayTime() { return (Long)initialUploadDelayTime.getValue(); }
   @Override
   public final long getMaxQueueTime() { return (Long)maxQueueTime.getValue(); }
   @Override
   public final long getStaleDataDeletionInterval() { return (Long)staleDataDeletionInterval.getValue(); }
   @Override
   public final long getRetryTime() { return (Long)retryTime.getValue(); }
   /**
    * Default 3600000, shared by windowInterval and the unread service cache time key.
    */
   @Override
   public final long getUploadInterval() { return (Long)uploadInterval.getValue(); }
}

/*
 * Keeps measurement settings persisted in one SharedPreferences file: typed preference wrappers
 * are created at construction, but the file itself is opened only in onInitialize. Accessors go
 * through getPreferences, which checks initialization and a non-null file, so onInitialize must
 * run before any read or write. Writes use apply, so they are queued asynchronously rather than
 * committed before the call returns.
 */
package app.measurement;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Objects;

import app.common.Trace;
import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

public final class MeasurementPreferences extends LifecycleComponent {

  public final PreferenceString appInstanceId;
  public final BooleanPreference appBackgrounded;
  public final BooleanPreference deepLinkRetrievalComplete;
  public final LongPreference deepLinkRetrievalAttempts;
  public final PreferenceString firebaseFeatureRollouts;
  public final PreferenceString deferredAttributionCache;
  public final LongPreference deferredAttributionCacheTimestamp;
  public SharedPreferences preferences;
  public String pendingSessionId;
  public boolean sessionStarted;
  public long sessionStartTime;
  /**
   * Compared against lastPauseTime in isSessionExpired; the default is 1,800,000 ms.
   */
  public final LongPreference sessionTimeout =
      new LongPreference(this, "session_timeout", 30 * 60 * 1000L); // 30 min
  public SessionHelper sessionHelper;
  public final BooleanPreference startNewSession = new BooleanPreference(this, "start_new_session", true);
  public final LongPreference lastPauseTime = new LongPreference(this, "last_pause_time", 0);
  public final PreferenceString nonPersonalizedAds = new PreferenceString(this, "non_personalized_ads");
  public final BooleanPreference allowRemoteDynamite =
      new BooleanPreference(this, "allow_remote_dynamite", false);
  public boolean hasBeenOpened;
  public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time", 0);
  public static final Pair EMPTY_PAIR = new Pair<>("", 0L);
  public final ConsentHelper consentHelper;

  @EnsuresNonNull({"this.preferences", "this.monitoringSample"})
  @Override
  public final void onInitialize() {
    SharedPreferences sharedPreferences =
        owner.context.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
    this.preferences = sharedPreferences;
    // hasBeenOpened holds the value stored before this run, so it is false on the first
    // initialization and true on later ones once the flag written below has persisted.
    hasBeenOpened = sharedPreferences.getBoolean("has_been_opened", false);
    if (!hasBeenOpened) {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("has_been_opened", true);
      editor.apply();
    }

    Objects.requireNonNull(this.owner);
    // A negative maximum session duration from the flag is clamped to 0, so -5 becomes 0 before
    // SessionHelper receives it.
    long limit = Math.max(0, Flags.maxSessionDuration.get(null));

    this.sessionHelper =
        new SessionHelper(
            this,
            limit);
  }

  /**
   * Returns null when measurement_enabled was never stored, so callers can tell an unset value
   * from an explicit true or false; setMeasurementEnabled(null) removes the key to restore that
   * unset state.
   */
  public final Boolean getMeasurementEnabled() {
    clearDelegate();
    SharedPreferences prefs = getPreferences();
    if (prefs.contains("measurement_enabled")) {
      return prefs.getBoolean("measurement_enabled", true);
    }
    return null;
  }

  public final void setMeasurementEnabled(Boolean enabled) {
    clearDelegate();
    SharedPreferences.Editor editor = getPreferences().edit();
    if (enabled != null) {
      editor.putBoolean("measurement_enabled", enabled);
    } else {
      editor.remove("measurement_enabled");
    }
    editor.apply();
  }

  public MeasurementPreferences(AppContext app) {
    super(app);
    Trace.mark("app_install_time");
    this.appInstanceId = new PreferenceString(this, "app_instance_id");
    this.appBackgrounded = new BooleanPreference(this, "app_backgrounded", false);
    this.deepLinkRetrievalComplete =
        new BooleanPreference(this, "deep_link_retrieval_complete", false);
    this.deepLinkRetrievalAttempts =
        new LongPreference(this, "deep_link_retrieval_attempts", 0L);
    this.firebaseFeatureRollouts = new PreferenceString(this, "firebase_feature_rollouts");
    this.deferredAttributionCache = new PreferenceString(this, "deferred_attribution_cache");
    this.deferredAttributionCacheTimestamp =
        new LongPreference(this, "deferred_attribution_cache_timestamp", 0L);
    this.consentHelper = new ConsentHelper(this);
  }

  /**
   * Fails if onInitialize has not yet opened the file.
   */
  public final SharedPreferences getPreferences() {
    clearDelegate();
    checkInitialized();
    Objects.requireNonNull(this.preferences, "null reference");
    return this.preferences;
  }

  @Override
  public final boolean shouldSkipInit() {
    return true;
  }

  /**
   * Expired only when strictly more than the timeout has passed since the last pause: with timeout
   * 1,800,000 and lastPauseTime 1,000, now 1,801,001 gives 1,001 > 1,000 and is expired, while now
   * 1,801,000 gives 1,000 and is not.
   */
  public final boolean isSessionExpired(long currentTimeMillis) {
    return currentTimeMillis - this.sessionTimeout.getValue()
        > this.lastPauseTime.getValue();
  }

  public final ConsentSettings2 getConsentSettings() {
    clearDelegate();
    SharedPreferences prefs = getPreferences();
    // When no consent string is stored, a fixed default string is parsed instead.
    String consentString = prefs.getString("consent_settings", "G1");
    return ConsentSettings2.parse(consentString);
  }

  public final boolean isConsentSourceAllowed(int consentSource) {
    SharedPreferences prefs = getPreferences();
    // The stored consent source, or 100 when none is stored, is passed with the requested source
    // to ConsentSettings2.isSourceAllowed, which makes the decision.
    int consentStatus = prefs.getInt("consent_source", 100);
    return ConsentSettings2.isSourceAllowed(consentSource,
            consentStatus);
  }

  public final void setDeferredAnalyticsCollection(boolean deferred) {
    clearDelegate();
    // The new setting is logged before it is written.
    owner.getLogger().measurementLogger.logBoolean("App measurement setting deferred collection", deferred);
    SharedPreferences.Editor edit = getPreferences().edit();
    edit.putBoolean("deferred_analytics_collection", deferred);
    edit.apply();
  }

}

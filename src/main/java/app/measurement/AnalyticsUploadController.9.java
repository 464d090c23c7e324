/*
 * Decides when queued analytics data gets uploaded and keeps the wake-up mechanisms in step with
 * that decision, and also persists per-app consent state. Every public entry point first checks it
 * is on the worker thread. Scheduling reads the suspension start, the stored upload, failure and
 * retry timestamps, and the newest data times in the database. It then either tears everything
 * down (unregisters the connectivity receiver, cancels the alarm) or arms a delayed in-process
 * task plus a JobScheduler job or repeating alarm. Stop tasks run only when no fetch, network
 * request or upload is in progress.
 */
package app.measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import compat.JobSchedulerCompat;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import policy.RetryPolicy;
import com.google.android.gms.common.util.DefaultClock;

final public class AnalyticsUploadController implements NetworkReceiverHost {

	/**
	 * Stores the last upload, last failed upload and last retry timestamps that scheduleUpload
	 * reads; lastUploadTime is overwritten with the current time when an upload is overdue.
	 */
	public UploadTimes backoffs;
	public NetworkBroadcastReceiver networkReceiver;
	public ScreenInfo screenInfo;
	/**
	 * Elapsed-realtime start of the current upload suspension, or 0 when not suspended.
	 */
	public long backoffTime;
	public AppDatabase database;
	public UploadAlarm uploadAlarm;
	/**
	 * Runnables that stopUploadServices runs once and then clears; a null list means there is
	 * nothing to stop.
	 */
	public List stopTasks;
	public AudienceEvaluator audienceEvaluator;
	public final ConnectionCallback eventSink = new EventForwarder(this);
	public final AppContext appContext;
	public final AnalyticsHelper codec;
	public final NetworkManager networkManager;
	public final AppConfigStore configCache;
	/**
	 * In-memory consent per app id, updated before the database write, so it keeps the new value
	 * even when that write fails.
	 */
	public final Map configsByApp;

	/**
	 * Whether a fetch, a network request or an upload is in progress.
	 */
	public boolean fetchInProgress;
	public boolean networkInProgress;
	public boolean uploadInProgress;

	/**
	 * Upserts the consent row keyed by app_id; CONFLICT_REPLACE makes a repeat call for the same
	 * app overwrite the row. Insert failures are only logged, never thrown.
	 */
	public final void setConsentSetting(String appId, ConsentStatus newSetting) {
		getScheduler().checkOnWorkerThread();
		ensureInitialized();
		this.configsByApp.put(appId, newSetting);
		AppDatabase db = this.database;
		requireComponent(db);
		Objects.requireNonNull(appId, "null reference");
		db.checkOnWorkerThread();
		db.checkInitialized();
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put("app_id", appId);
		cv.put("consent_state", newSetting.serialize());
		try {
			long res = db.getWritableDatabase().insertWithOnConflict(
					"consent_settings",
					null,
					cv,
					SQLiteDatabase.CONFLICT_REPLACE
			);
			// insertWithOnConflict signals failure with -1 rather than an exception.
			if (res == -1L) db.service.getLogger().error.log(
					"Failed to insert/update consent setting (got -1). appId",
					Logger.safeAppId(appId));
		} catch (SQLiteException e) {
			db.service.getLogger().error.log(
					"Error storing consent setting. appId, error",
					Logger.safeAppId(appId), e);
		}
	}

	/**
	 * Recomputes the next upload time and arms or cancels the alarm, the job and the connectivity
	 * receiver to match. Each outcome path returns after doing its own cleanup.
	 */
	public final void scheduleUpload() {
		getScheduler().checkOnWorkerThread();
		ensureInitialized();
		// A suspension lasts one hour of elapsed realtime. If backoffTime was set 20 minutes ago,
		// timeToWait = 3,600,000 − 1,200,000 = 2,400,000 ms, so everything is cancelled; once the
		// hour is over, the suspension is cleared and scheduling continues.
		if (this.backoffTime > 0L) {
			DefaultClock clk = (DefaultClock) getClock();
			Objects.requireNonNull(clk);
			long timeToWait = 3600000L
					- Math.abs(SystemClock.elapsedRealtime() - this.backoffTime);
			if (timeToWait > 0L) {
				getLogger().verbose.log(
						"Upload has been suspended. Will update scheduling later in approximately ms",
						Long.valueOf(timeToWait));
				getNetworkBroadcastReceiver().unregister();
				UploadAlarm suspendedAlarm = this.uploadAlarm;
				requireComponent(suspendedAlarm);
				suspendedAlarm.cancel();
				return;
			}
			this.backoffTime = 0L;
		}
		if (!appContext.isEnabled() || !hasUploadableData()) {
			getLogger().verbose.log("Nothing to upload or uploading impossible");
			getNetworkBroadcastReceiver().unregister();
			UploadAlarm idleAlarm = this.uploadAlarm;
			requireComponent(idleAlarm);
			idleAlarm.cancel();
			return;
		}
		DefaultClock clock = (DefaultClock) getClock();
		Objects.requireNonNull(clock);
		long now = System.currentTimeMillis();
		getUploadHelper();
		// Every flag value read in this method is clamped to at least zero, so a negative flag
		// cannot move times backwards.
		long uploadIntervalFlag = ((Long) Flags.UPLOAD_INTERVAL.get(null)).longValue();
		long uploadInterval = Math.max(0L, uploadIntervalFlag);
		AppDatabase db = this.database;
		requireComponent(db);
		// Realtime data counts whether it sits in raw_events or in an already built queue bundle;
		// the second query runs only if the first finds none.
		boolean hasRealtimeQueued = db.queryLong(
				"select count(1) > 0 from raw_events where realtime = 1", null) != 0L;
		if (!hasRealtimeQueued) {
			AppDatabase queueDb = this.database;
			requireComponent(queueDb);
			hasRealtimeQueued = queueDb.queryLong(
					"select count(1) > 0 from queue where has_realtime = 1", null) != 0L;
		}
		long minInterval;
		if (hasRealtimeQueued) {
			// A non-empty debug app property other than ".none." selects the debug interval in
			// place of the realtime one.
			String override = getUploadHelper().getProperty("debug.firebase.analytics.app", "");
			if (TextUtils.isEmpty(override) || ".none.".equals(override)) {
				getUploadHelper();
				long realtimeFlag = ((Long) Flags.REALTIME_UPLOAD_INTERVAL.get(null)).longValue();
				minInterval = Math.max(0L, realtimeFlag);
			} else {
				getUploadHelper();
				long debugFlag = ((Long) Flags.DEBUG_UPLOAD_INTERVAL.get(null)).longValue();
				minInterval = Math.max(0L, debugFlag);
			}
		} else {
			getUploadHelper();
			long minIntervalFlag = ((Long) Flags.MIN_UPLOAD_INTERVAL.get(null)).longValue();
			minInterval = Math.max(0L, minIntervalFlag);
		}
		long lastUploadTime = this.backoffs.lastUploadTime.get();
		long lastFailedTime = this.backoffs.lastFailedUploadTime.get();
		AppDatabase bundleDb = this.database;
		requireComponent(bundleDb);
		// Both queries default to 0 on empty tables, so lastDataTime is 0 only when neither table
		// has a timestamp, which makes nextUploadTime 0 and cancels everything.
		long lastBundleEnd = bundleDb.queryLongOrDefault("select max(bundle_end_timestamp) from queue", null, 0L);
		AppDatabase eventDb = this.database;
		requireComponent(eventDb);
		long lastEventTime = eventDb.queryLongOrDefault("select max(timestamp) from raw_events", null, 0L);
		long lastDataTime = Math.max(lastBundleEnd, lastEventTime);
		long nextUploadTime;
		if (lastDataTime == 0L) {
			nextUploadTime = 0L;
		} else {
			// now − |t − now| folds a future timestamp back into the past: a data time of now+5000
			// becomes now−5000. failedTime and the upload age use the same treatment.
			long dataTime = now - Math.abs(lastDataTime - now);
			long uploadAge = Math.abs(lastUploadTime - now);
			long failedTime = now - Math.abs(lastFailedTime - now);
			long lastAttemptTime = Math.max(now - uploadAge, failedTime);
			// Default plan is data time plus upload interval. With realtime data and a prior
			// attempt, it is the earlier of data and attempt time plus minInterval; if minInterval
			// has not passed since the last attempt, it is pushed to lastAttemptTime +
			// minInterval.
			long candidate = uploadInterval + dataTime;
			if (hasRealtimeQueued && lastAttemptTime > 0L) {
				candidate = Math.min(dataTime, lastAttemptTime) + minInterval;
			}
			AnalyticsHelper helper = this.codec;
			requireComponent(helper);
			if (!helper.hasIntervalElapsed(lastAttemptTime, minInterval)) {
				candidate = lastAttemptTime + minInterval;
			}
			// The backoff applies only when a failure is at least as recent as the newest data.
			if (!(failedTime == 0L) && failedTime >= dataTime) {
				// Exponential backoff after a failed upload; no upload is planned once the retries run out
				int retry = 0;
				while (true) {
					getUploadHelper();
					int maxRetriesFlag = ((Integer) Flags.MAX_UPLOAD_RETRIES.get(null)).intValue();
					// With base 1000 and candidate at failedTime−2500: retry 0 adds 1000 (still ≤
					// failedTime), retry 1 adds 2000 to reach failedTime+500 and stops. Retries
					// are capped at min(20, flag), so the shift stays small; a flag of 0 gives
					// candidate 0 immediately.
					if (retry >= Math.min(20, Math.max(0, maxRetriesFlag))) {
						candidate = 0L;
						break;
					}
					getUploadHelper();
					long backoffFlag = ((Long) Flags.RETRY_BACKOFF_BASE.get(null)).longValue();
					long backoffBase = Math.max(0L, backoffFlag);
					candidate += backoffBase * (1L << retry);
					if (candidate > failedTime) break;
					retry++;
				}
				nextUploadTime = candidate;
			} else {
				nextUploadTime = candidate;
			}
		}
		if (nextUploadTime != 0L) {
			NetworkManager network = this.networkManager;
			requireComponent(network);
			// Without a network, the connectivity receiver is registered at most once (guarded by
			// registered) and records the current state. The alarm is cancelled, so nothing is
			// scheduled until connectivity changes.
			if (!network.isNetworkConnected()) {
				getLogger().verbose.log("No network");
				NetworkBroadcastReceiver receiver = getNetworkBroadcastReceiver();
				receiver.controller.ensureInitialized();
				receiver.controller.getScheduler().checkOnWorkerThread();
				if (!receiver.registered) {
					receiver.controller.appContext.context.registerReceiver(
							receiver,
							new android.content.IntentFilter(
									android.net.ConnectivityManager.CONNECTIVITY_ACTION));
					NetworkManager receiverNetwork = receiver.controller.networkManager;
					requireComponent(receiverNetwork);
					receiver.connected = receiverNetwork.isNetworkConnected();
					receiver.controller.getLogger().verbose.log(
							"Registering connectivity change receiver. Network connected",
							Boolean.valueOf(receiver.connected));
					receiver.registered = true;
				}
				UploadAlarm offlineAlarm = this.uploadAlarm;
				requireComponent(offlineAlarm);
				offlineAlarm.cancel();
				return;
			}
			long lastRetryTime = this.backoffs.lastRetryTime.get();
			getUploadHelper();
			long retryIntervalFlag = ((Long) Flags.RETRY_INTERVAL.get(null)).longValue();
			long retryInterval = Math.max(0L, retryIntervalFlag);
			AnalyticsHelper intervalHelper = this.codec;
			requireComponent(intervalHelper);
			// If the retry interval has not passed since the last retry, the upload waits for
			// whichever is later: nextUploadTime or lastRetryTime + retryInterval.
			long uploadAt = !intervalHelper.hasIntervalElapsed(lastRetryTime, retryInterval)
					? Math.max(nextUploadTime, lastRetryTime + retryInterval) : nextUploadTime;
			// With a network present, the connectivity receiver is no longer needed.
			getNetworkBroadcastReceiver().unregister();
			DefaultClock delayClock = (DefaultClock) getClock();
			Objects.requireNonNull(delayClock);
			long delay = uploadAt - System.currentTimeMillis();
			// An overdue upload is given the overdue delay instead of firing at once, and
			// lastUploadTime is set to now, so the next computation treats this as the latest
			// attempt.
			if (delay <= 0L) {
				getUploadHelper();
				long overdueFlag = ((Long) Flags.OVERDUE_UPLOAD_DELAY.get(null)).longValue();
				delay = Math.max(0L, overdueFlag);
				TimeTracker lst = this.backoffs.lastUploadTime;
				DefaultClock resetClock = (DefaultClock) getClock();
				Objects.requireNonNull(resetClock);
				lst.set(System.currentTimeMillis());
			}
			getLogger().verbose.log(
					"Upload scheduled in approximately ms", Long.valueOf(delay));
			UploadAlarm alarm = this.uploadAlarm;
			requireComponent(alarm);
			alarm.checkInitialized();
			Objects.requireNonNull(alarm.service);
			android.content.Context ctx = alarm.service.context;
			// Missing receiver or service components only produce warnings; scheduling still goes
			// ahead.
			if (!EventNames.isReceiverEnabled(ctx)) alarm.service.getLogger().warn
					.log("Receiver not registered/enabled");
			if (!EventNames.isServiceEnabled(ctx)) alarm.service.getLogger().warn
					.log("Service not registered/enabled");
			// Cancelling first leaves at most this one pending alarm or job from this controller.
			alarm.cancel();
			alarm.service.getLogger().verbose.log(
					"Scheduling upload, millis", Long.valueOf(delay));
			DefaultClock alarmClock = (DefaultClock) alarm.service.clock;
			Objects.requireNonNull(alarmClock);
			long triggerAt = SystemClock.elapsedRealtime() + delay;
			Objects.requireNonNull(alarm.service);
			long inProcessLimit = Math.max(0L, ((Long) Flags.IN_PROCESS_DELAY_LIMIT.get(null)).longValue());
			// Short delays also get an in-process delayed task, unless one is already pending
			// (scheduledAt non-zero).
			if (delay < inProcessLimit && !(alarm.getDelayedTask().scheduledAt != 0L)) {
				alarm.getDelayedTask().schedule(delay);
			}
			Objects.requireNonNull(alarm.service);
			// On API 24+, a job runs between delay and twice the delay; for example, delay 60,000
			// ms gives a window of 60 to 120 s. Older versions use an inexact repeating
			// ELAPSED_REALTIME_WAKEUP alarm.
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				android.content.Context jobContext = alarm.service.context;
				android.content.ComponentName cn = new android.content.ComponentName(
						jobContext, "com.google.android.gms.measurement.AppMeasurementJobService");
				int jid = alarm.getJobId();
				android.os.PersistableBundle pb = new android.os.PersistableBundle();
				pb.putString("action", "com.google.android.gms.measurement.UPLOAD");
				android.app.job.JobInfo ji =
						new android.app.job.JobInfo.Builder(jid, cn)
								.setMinimumLatency(delay)
								.setOverrideDeadline(delay + delay)
								.setExtras(pb)
								.build();
				Method scheduleAsPackage = JobSchedulerCompat.scheduleAsPackage;
				android.app.job.JobScheduler scheduler =
						(android.app.job.JobScheduler) jobContext.getSystemService("jobscheduler");
				Objects.requireNonNull(scheduler);
				// Schedules on behalf of the measurement package when the device stats permission is held
				if (JobSchedulerCompat.scheduleAsPackage != null
						&& jobContext.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS") == 0) {
					Method myUserId = JobSchedulerCompat.myUserId;
					int userId;
					// The user id comes from reflection when available and falls back to 0 when
					// the method is absent, returns null or fails.
					if (myUserId != null) {
						try {
							Integer result = (Integer) myUserId.invoke(UserHandle.class);
							if (result != null) {
								userId = result;
							} else {
								userId = 0;
							}
						} catch (IllegalAccessException | InvocationTargetException e) {
							if (Log.isLoggable("JobSchedulerCompat", 6)) {
								Log.e("JobSchedulerCompat", "myUserId invocation illegal", e);
							}
							userId = 0;
						}
					} else {
						userId = 0;
					}
					Method scheduleMethod = JobSchedulerCompat.scheduleAsPackage;
					if (scheduleMethod != null) {
						try {
							Integer result = (Integer) scheduleMethod.invoke(scheduler, ji,
									"com.google.android.gms", userId, "UploadAlarm");
							if (result != null) {
								result.intValue();
							}
							// A successful scheduleAsPackage ends the method; a reflective failure
							// falls through to the plain schedule call below.
							return;
						} catch (IllegalAccessException | InvocationTargetException e) {
							Log.e("UploadAlarm", "error calling scheduleAsPackage", e);
						}
					}
					scheduler.schedule(ji);
				} else {
					scheduler.schedule(ji);
				}
			} else {
				android.app.AlarmManager mgr = alarm.alarmManager;
				if (mgr != null) {
					Objects.requireNonNull(alarm.service);
					long repeatFlag = ((Long) Flags.ALARM_REPEAT_INTERVAL.get(null)).longValue();
					// The repeat interval is never shorter than the delay itself.
					long repeatInterval = Math.max(repeatFlag, delay);
					mgr.setInexactRepeating(2, triggerAt, repeatInterval, alarm.getPendingIntent());
				}
			}
			return;
		}
		// A next time of 0 means no upload is planned (no data, or retries exhausted), so all
		// triggers are removed.
		getLogger().verbose.log("Next upload time is 0");
		getNetworkBroadcastReceiver().unregister();
		UploadAlarm unscheduledAlarm = this.uploadAlarm;
		requireComponent(unscheduledAlarm);
		unscheduledAlarm.cancel();
	}

	/**
	 * True as soon as raw_events has any row. Otherwise it depends on whether the database reports
	 * a non-empty queued app id.
	 */
	public final boolean hasUploadableData() {
		getScheduler().checkOnWorkerThread();
		ensureInitialized();
		AppDatabase eventsDb = this.database;
		requireComponent(eventsDb);
		boolean hasQueued = eventsDb.queryLong(
				"select count(1) > 0 from raw_events",
				null) != 0L;
		if (!hasQueued) {
			AppDatabase db = this.database;
			requireComponent(db);
			return !TextUtils.isEmpty(db.getQueuedAppId());
		}
		return true;
	}

	/**
	 * Stops services only when idle; the list is cleared after running, so each task runs once per
	 * registration. When busy, it logs the three flags and leaves the tasks in place.
	 */
	public final void stopUploadServices() {
		getScheduler().checkOnWorkerThread();
		if (!this.fetchInProgress && !this.networkInProgress && !this.uploadInProgress) {
			getLogger().verbose.log("Stopping uploading service(s)");
			List<Runnable> runnables = this.stopTasks;
			if (runnables == null) return;
			for (Runnable runnable : runnables) runnable.run();
			List<Runnable> runnables2 = this.stopTasks;
			Objects.requireNonNull(runnables2, "null reference");
			runnables2.clear();
			return;
		}
		getLogger().verbose.log("Not stopping services. fetch, network, upload",
				Boolean.valueOf(this.fetchInProgress),
				Boolean.valueOf(this.networkInProgress),
				Boolean.valueOf(this.uploadInProgress));
	}

	@Override
	public final RetryPolicy getRetryPolicy() {
		throw null;
	}
}

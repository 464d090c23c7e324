/*
 * Cancels a scheduled measurement upload on each mechanism this class knows: an AlarmManager alarm
 * keyed by a broadcast PendingIntent, a lazily built DelayedTask, and, on API 24 and above, a
 * JobScheduler job whose id comes from the package name. unscheduleUpload requires prior
 * initialization and logs. cancelUpload skips both of those steps and also leaves the DelayedTask
 * alone.
 */
package app.measurement;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.model.IntentFlags;

public final class BundleCache extends AbstractAnalyzer {
    public final AlarmManager alarmManager;
    public Task fallbackScheduler;
    public Integer jobId;

    public BundleCache(AnalyticsUploadController analyticsUploadController) {
        super(analyticsUploadController);

        // May be null if the service is unavailable, which is why each cancel checks it first.
        this.alarmManager = (AlarmManager) owner.context.getSystemService("alarm");
    }

    public final int getJobId() {
        // Computed once and cached. For package com.example the id is the hashCode of the string
        // measurementcom.example, and an empty name hashes measurement alone.
        if (this.jobId == null) {
            String packageName = String.valueOf(owner.context.getPackageName());
            this.jobId = Integer.valueOf((packageName.length() != 0 ? "measurement".concat(packageName) : new String("measurement")).hashCode());
        }
        return this.jobId.intValue();
    }

    public final Task getFallbackScheduler() {
        if (this.fallbackScheduler == null) {
            this.fallbackScheduler = new DelayedTask(this, this.controller.appContext, 1);
        }
        return this.fallbackScheduler;
    }

    @TargetApi(24)
    public final void cancelJobScheduler() {
        JobScheduler jobScheduler = (JobScheduler) this.owner.context.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            jobScheduler.cancel(getJobId());
        }
    }

    public final void unscheduleUpload() {
        checkInitialized();

        this.owner.getLogger().verboseLogger.log("Unscheduling upload");

        if (this.alarmManager != null) {
            this.alarmManager.cancel(createUploadIntent());
        }

        getFallbackScheduler().execute();

        if (Build.VERSION.SDK_INT >= 24) {
            cancelJobScheduler();
        }
    }

    @Override
    public final boolean cancelUpload() {
        if (this.alarmManager != null) {
            this.alarmManager.cancel(createUploadIntent());
        }

        if (Build.VERSION.SDK_INT >= 24) {
            cancelJobScheduler();
        }

        return false;
    }

    public final PendingIntent createUploadIntent() {
        Context context = this.owner.context;

        // Request code 0 plus the fixed component and action make this match an earlier intent
        // built the same way, which is what lets AlarmManager.cancel find the alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent()
            .setClassName(context, "com.google.android.gms.measurement.AppMeasurementReceiver")
            .setAction("com.google.android.gms.measurement.UPLOAD"), IntentFlags.FLAGS);
    }
}

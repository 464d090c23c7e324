package app.ui;

import android.view.View;

import callback.FileCallback;

import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.http.MediaSaveActivity;

public class ConditionalSaveCallback implements FileCallback {
    public final MediaSaveActivity activity;
    public final boolean withAd;

    public ConditionalSaveCallback(MediaSaveActivity activity, boolean withAd) {
        this.activity = activity;
        this.withAd = withAd;
    }

    /**
     * The value and count are saved whether or not withAd is set. Only the follow-up navigation
     * depends on it.
     */
    @Override
    public void onSuccess(Object a, Object b) {
        String result = (String) a;
        Integer progress = (Integer) b;
        activity.prefs.setStoredValue(result);
        activity.prefs.setStoredCount(progress);
        if (withAd) {
            MediaSaveActivity.proceedWith(activity, result);
        }
    }

    @Override
    public void onDismiss(Object args) {
        activity.prefs.setStoredValue(null);
        activity.prefs.setStoredCount(0);
        if (withAd) {
            if (activity.prefs.getStoredValue() != null) {
                MediaSaveActivity.proceedWith(activity, activity.prefs.getStoredValue());
            } else {
                MediaSaveActivity.proceed(activity);
            }
        }
    }

    /**
     * Stored state is cleared before the withAd check, so it resets even when nothing else
     * happens. A "network" code shows a toast instead of proceeding.
     */
    @Override
    public void onError(Object args) {
        String errorCode = (String) args;
        activity.prefs.setStoredValue(null);
        activity.prefs.setStoredCount(0);
        if (withAd) {
            if (errorCode != null && errorCode.equals("network")) {
                activity.loadingView.setVisibility(View.GONE);
                MediaShareUtils.showNoConnectionToast(activity);
            } else {
                if (activity.prefs.getStoredValue() != null) {
                    MediaSaveActivity.proceedWith(activity, activity.prefs.getStoredValue());
                } else {
                    MediaSaveActivity.proceed(activity);
                }
            }
        }
    }
}

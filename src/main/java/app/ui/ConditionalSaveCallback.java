/*
 * Records a registration result in the activity's prefs. Only when built with withAd true does it
 * then move the activity on through DVHttp.proceedWith or DVHttp.proceed. Empty and error results
 * clear the stored value and code. They read the old value first, so a key saved by an earlier
 * success can still be handed on.
 */
package app.ui;

import android.view.View;

import listeners.FileCallback;

import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.http.DVHttp;

public class ConditionalSaveCallback implements FileCallback<String, Integer> {
    public final DVHttp activity;
    public final boolean withAd;

    public ConditionalSaveCallback(DVHttp activity, boolean withAd) {
        this.activity = activity;
        this.withAd = withAd;
    }

    @Override
    public void onSuccess(String key, Integer code) {
        activity.prefs.setRegisterValue(key);
        activity.prefs.setRegisterCode(code);
        // With withAd false a success only updates prefs and the activity is not moved on.
        if (withAd) {
            DVHttp.proceedWith(activity, key);
        }
    }

    @Override
    public void onEmpty(Object reason) {
        // Read before the clear below so the earlier key can still be passed to proceedWith. When
        // no key was stored, proceed is used instead.
        String stored = activity.prefs.getRegisterValue();
        activity.prefs.setRegisterValue(null);
        activity.prefs.setRegisterCode(0);
        if (withAd) {
            if (stored != null) {
                DVHttp.proceedWith(activity, stored);
            } else {
                DVHttp.proceed(activity);
            }
        }
    }

    /**
     * Stored state is cleared before the withAd check, so it resets even when nothing else
     * happens; the value read before clearing is still used for this request. A "network" code
     * shows a toast instead of proceeding.
     */
    @Override
    public void onError(Object reason) {
        String stored = activity.prefs.getRegisterValue();
        activity.prefs.setRegisterValue(null);
        activity.prefs.setRegisterCode(0);
        if (withAd) {
            if (reason != null && reason.equals("network")) {

                activity.progressLayout.setVisibility(View.GONE);
                MediaShareUtils.showNoConnectionToast(activity);
            } else {
                if (stored != null) {
                    DVHttp.proceedWith(activity, stored);
                } else {
                    DVHttp.proceed(activity);
                }
            }
        }
    }
}

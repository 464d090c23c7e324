/*
 * Rewarded-ad loader: the constructor builds a RewardedCallbacks from the consent type and this
 * loader, and loadAd starts RewardedAd.load with the configured ad unit id and that object's
 * rewardedLoadCallback. Calling show only reports a showUnavailable error through the error
 * handler.
 */
package app.ads.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import r4.ConsentType;

/**
 * Loader for Rewarded ads.
 * \see RewardedCallbacks for ad callbacks.
 */
public class RewardedLoader extends AdLoader<RewardedAd> {

    public RewardedLoader(Context context, c5.AdRequestFactory requestFactory, s4.AdUnitConfig adUnitConfig, r4.ErrorHandler errorHandler, ConsentType base) {
        super(context, adUnitConfig, requestFactory, errorHandler);
        // The base class sets callback.loadListener in load(), so this must be assigned before
        // load is called.
        callback = new RewardedCallbacks(base, this);
    }

    @Override
    public void loadAd(AdRequest request, s4.LoadListener request2) {
        // The cast holds because the constructor always stores a RewardedCallbacks.
        RewardedAd.load(context,
                adUnitConfig.adUnitId, request, ((RewardedCallbacks) callback).rewardedLoadCallback);
    }

    @Override
    public void show(Activity activity) {
        // showing is not supported here, only an error is reported
        errorHandler.handleError(r4.AdErrors.showUnavailable(adUnitConfig));
    }
}

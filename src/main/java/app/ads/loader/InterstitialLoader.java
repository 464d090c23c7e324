/*
 * Interstitial loader: the constructor creates an InterstitialCallbacks bound to this loader, and
 * loadAd starts InterstitialAd.load with the configured ad unit id and that object's load
 * callback. Calling show only reports a showUnavailable error.
 */
package app.ads.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialLoader extends AdLoader<InterstitialAd> {

    public InterstitialLoader(Context context, c5.AdRequestFactory requestFactory, s4.AdUnitConfig adUnitConfig, r4.ErrorHandler errorHandler, r4.InterstitialAdListener base) {
        super(context, adUnitConfig, requestFactory, errorHandler);
        // Assigned here so load() in the base class can set its loadListener before loadAd runs.
        callback = new InterstitialCallbacks(base, this);
    }


    @Override
    public void loadAd(AdRequest request, s4.LoadListener request2) {
        // The cast holds because the constructor always stores an InterstitialCallbacks.
        InterstitialAd.load(context, adUnitConfig.adUnitId, request, ((InterstitialCallbacks) callback).loadCallback);
    }

    @Override
    public void show(Activity activity) {
        // showing is not supported here, only an error is reported
        errorHandler.handleError(r4.AdErrors.showUnavailable(adUnitConfig));
    }

}

/*
 * Callbacks object for InterstitialLoader, which passes its loadCallback field to
 * InterstitialAd.load; the value 5 goes to the superclass constructor.
 */
package app.ads.loader;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Ad Callbacks for {@link InterstitialLoader}.
 */
public class InterstitialCallbacks extends o4.AdCallbacks {

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
    };

    public InterstitialCallbacks(r4.InterstitialAdListener base, InterstitialLoader adLoader) {
        super(5);
        new FullScreenContentCallback() {
        };
    }
}

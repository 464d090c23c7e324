/*
 * Holds app-wide ad state for the process: at startup it sets up Firebase and Unity Ads, then
 * creates, configures and loads a Facebook splash interstitial. Listener callbacks keep loaded and
 * failed flags and failure timestamps, and the show methods read them. Screens get the single
 * object through getInstance and call a show method, which shows a loaded ad or, after a failure,
 * reloads once enough time has passed. Unity placements reload after each completed show, and
 * Unity initialization is retried when it fails. A native library is loaded as soon as the class
 * is loaded.
 */
package js.node.media.save.okhttp.utility;

import android.app.Application;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class MyApplication extends Application implements IUnityAdsInitializationListener {
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static MyApplication instance;
    // Facebook Ads
    public InterstitialAd interstitialAd;

    /**
     * Nothing here assigns interstitialAd except the replacement in showInterstitialAd, which
     * needs it to be non-null already; while it is null, loading and showing do nothing.
     */
    public InterstitialAd splashAd;

    public boolean interstitialAdLoaded;
    public boolean interstitialAdFailed;
    /**
     * Set only for error code 1001. After any other error the wait is measured from an older time,
     * or from 0, so the next showInterstitialAd call can reload at once.
     */
    public long interstitialErrorTime;
    public long splashErrorTime;
    public boolean splashAdLoaded;
    public boolean splashAdFailed;
    // Unity Ads
    public boolean rewardedAdLoaded;
    public boolean rewardedAdFailed;
    public long rewardedFailTime;
    public boolean videoAdLoaded;
    public boolean videoAdFailed;
    public long videoFailTime;
    /**
     * Set when initialization throws or reports failure. Both Unity show methods check it and call
     * initUnityAds again; a successful completion clears it.
     */
    public boolean unityNeedsInit;

    /**
     * The lock covers only this read, and it returns whatever onCreate stored, null before that.
     */
    public static synchronized MyApplication getInstance() {
        return MyApplication.instance;
    }

    // Unity Ads callback objects
    public final IUnityAdsLoadListener rewardedLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // A successful load clears the failed flag, so the failure timestamp is no longer
            // consulted.
            rewardedAdLoaded = true;
            rewardedAdFailed = false;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            rewardedAdLoaded = false;
            rewardedAdFailed = true;
            // This time starts the retry wait checked in showRewardedAd.
            rewardedFailTime = System.currentTimeMillis();
        }
    };

    public final IUnityAdsShowListener rewardedShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            // A show failure counts as a load failure, so the next show call waits out the same
            // delay before reloading.
            rewardedAdLoaded = false;
            rewardedAdFailed = true;
            rewardedFailTime = System.currentTimeMillis();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            // The loaded flag is cleared before reloading, so showRewardedAd will not try this
            // placement again until onUnityAdsAdLoaded fires.
            rewardedAdLoaded = false;
            UnityAds.load("rewardedVideo", rewardedLoadListener);
        }
    };

    /**
     * These are the same loaded, failed and timestamp updates as the rewarded listeners, but for
     * the "video" placement and the video fields.
     */
    public final IUnityAdsLoadListener videoLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            videoAdLoaded = true;
            videoAdFailed = false;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            videoAdLoaded = false;
            videoAdFailed = true;
            videoFailTime = System.currentTimeMillis();
        }
    };

    public final IUnityAdsShowListener videoShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            videoAdLoaded = false;
            videoAdFailed = true;
            videoFailTime = System.currentTimeMillis();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            videoAdLoaded = false;
            UnityAds.load("video", videoLoadListener);
        }
    };

    public final void initUnityAds() {
        try {
            // The third argument turns on Unity test mode. The result arrives later through
            // onInitializationComplete or onInitializationFailed on this object.
            UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", true, this);
        } catch (Exception ignored) {
            // If initialize throws at once, the next show call makes another initialization
            // attempt.
            unityNeedsInit = true;
            ignored.printStackTrace();
        }
    }

    public void showVideoAd(BaseActivity activity) {
        // Each call takes one action: show when loaded, else reload only if the last failure is
        // old enough. With neither flag set, such as while a load is pending, nothing happens.
        if (videoAdLoaded) {
            try {
                UnityAds.show(activity, "video", new UnityAdsShowOptions(), videoShowListener);
            } catch (Exception ignored) {
                // If show throws, a fresh load is requested; videoAdLoaded is left for the load
                // listener to update.
                UnityAds.load("video", videoLoadListener);
            }
        } else if (videoAdFailed) {
            // Integer division gives whole seconds, so a retry needs at least 31: a failure 30,900
            // ms ago gives 30 and waits, while 31,000 ms gives 31 and reloads.
            if (((System.currentTimeMillis() - videoFailTime) / 1000) > 30) {
                // The flag is cleared before loading, so repeated calls during the new load start
                // no further loads.
                videoAdFailed = false;
                UnityAds.load("video", videoLoadListener);
            }
        }
        // This runs after the show attempt, so a call made while Unity is uninitialized only
        // starts initialization, and the ad can show on a later call.
        if (unityNeedsInit) initUnityAds();
    }

    /**
     * Expects splashAd to exist already; if it is null, the exception is caught and only printed.
     */
    public void configureSplashAd() {
        try {
            splashAd.buildLoadAdConfig()
                    .withAdListener(new InterstitialAdListener() {

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Called when an ad is shown.
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Called when an interstitial is displayed.
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Called when an interstitial was dismissed.
                            splashAdLoaded = false;
                            // Dismissal marks the splash ad as used and starts the next load right
                            // away.
                            loadSplashAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Only this code records a time; every error sets the failed flag.
                            if (adError.getErrorCode() == 1001) {
                                splashErrorTime = System.currentTimeMillis();
                            }
                            splashAdLoaded = false;
                            splashAdFailed = true;
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            splashAdLoaded = true;
                            splashAdFailed = false;
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Called when an ad is clicked.
                        }
                    }).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loaded ad and rebuilds it if it was invalidated or failed to show. After a failure
     * it waits the same 31-second delay as the Unity methods before reloading; with no ad object
     * it does nothing.
     */
    public void showInterstitialAd() {
        try {
            // The loaded state comes from the SDK object, not from the interstitialAdLoaded field.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                try {
                    if (interstitialAd.isAdInvalidated()) {
                        // Throwing here sends an invalidated ad down the same rebuild path as a
                        // failed show.
                        throw new IllegalStateException("interstitial ad invalidated");
                    }
                    interstitialAd.show();
                } catch (Exception e) {
                    // An invalidated ad or a failed show replaces the ad object with a new one
                    // under the same resource ID, then configures and loads it.
                    interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.video_tap_indi));
                    // The new object has no listener until it is configured, so configuring must
                    // come before loading.
                    configureInterstitialAd();
                    loadInterstitialAd();
                }
            } else if (interstitialAd != null && interstitialAdFailed) {
                // While interstitialErrorTime is still 0 because no 1001 error has occurred, the
                // elapsed time is huge and the reload happens on the first call.
                if (((System.currentTimeMillis() - interstitialErrorTime) / 1000) > 30) {
                    interstitialAdFailed = false;
                    loadInterstitialAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no ad object; the outcome of the load arrives through the
     * listener set in configureInterstitialAd.
     */
    public void loadInterstitialAd() {
        try {
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showVideoAd, but for the "rewardedVideo" placement and the rewarded fields.
     */
    public void showRewardedAd(BaseActivity activity) {
        if (rewardedAdLoaded) {
            try {
                UnityAds.show(activity, "rewardedVideo", new UnityAdsShowOptions(), rewardedShowListener);
            } catch (Exception ignored) {
                UnityAds.load("rewardedVideo", rewardedLoadListener);
            }
        } else if (rewardedAdFailed) {
            if (((System.currentTimeMillis() - rewardedFailTime) / 1000) > 30) {
                rewardedAdFailed = false;
                UnityAds.load("rewardedVideo", rewardedLoadListener);
            }
        }
        if (unityNeedsInit) initUnityAds();
    }

    public void loadSplashAd() {
        try {
            if (splashAd != null) {
                splashAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same listener pattern as configureSplashAd, but for interstitialAd and the
     * interstitial fields; a null interstitialAd gives an exception that is caught and printed.
     */
    public final void configureInterstitialAd() {
        try {
            interstitialAd.buildLoadAdConfig()
                    .withAdListener(new InterstitialAdListener() {

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Called when an ad is shown.
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Called when an interstitial is displayed.
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Called when an interstitial was dismissed.
                            interstitialAdLoaded = false;
                            loadInterstitialAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (adError.getErrorCode() == 1001) {
                                interstitialErrorTime = System.currentTimeMillis();
                            }
                            interstitialAdFailed = true;
                            interstitialAdLoaded = false;
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            interstitialAdLoaded = true;
                            interstitialAdFailed = false;
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Called when an ad is clicked.
                        }
                    }).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance works for any code reached from the rest of onCreate.
        instance = this;

        FirebaseAnalytics.getInstance(this);
        try {
            // Firebase setup and test device registration share one try block, so a failure in
            // initializeApp skips the registration.
            FirebaseApp.initializeApp(this);
            AdSettings.addTestDevice(getResources().getString(R.string.add_test));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Init Unity Ads
        initUnityAds();
        // Splash ad
        try {
            // The splash ad is created, configured and loaded in that order. A failure partway
            // leaves splashAd null or unloaded, which loadSplashAd handles.
            splashAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.splash_show));
            configureSplashAd();
            loadSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationComplete() {
        // Loads both placements only when the SDK reports it is initialized; otherwise it starts
        // initialization again, which can repeat until it succeeds.
        if (UnityAds.isInitialized()) {
            UnityAds.load("rewardedVideo", rewardedLoadListener);
            UnityAds.load("video", videoLoadListener);
            unityNeedsInit = false;
        } else {
            initUnityAds();
        }
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // The next showVideoAd or showRewardedAd call will try initialization again.
        unityNeedsInit = true;
    }

    @Override
    public void onTerminate() {
        // Each ad object is destroyed only if it was created.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (splashAd != null) {
            splashAd.destroy();
        }
        super.onTerminate();
    }

    static {
        // Runs once when the class is loaded, before onCreate; if the library is missing, class
        // loading fails with UnsatisfiedLinkError.
        System.loadLibrary("FastSave");
    }
}

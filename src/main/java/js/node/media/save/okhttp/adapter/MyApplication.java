/*
 * Holds the process-wide application object and two interstitial ads, a "tap" ad and a "splash"
 * ad, each with its own loaded and error flags. Both ads follow one cycle: build the ad with an
 * ad-unit id from resources, attach a listener, then load. The listener keeps the flags current,
 * and dismissing a shown ad clears its loaded flag and starts the next load. The show methods show
 * an ad only when it is loaded and rebuild it if showing fails. After an error they retry loading
 * only once more than 30 seconds have passed since the recorded error time. onCreate sets the
 * singleton and starts only the splash ad; the tap ad starts when initTapAd is called.
 */
package js.node.media.save.okhttp.adapter;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.avalon.quicksave.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {
    /**
     * Returns the object stored in onCreate, so it is null until the application's onCreate has
     * run; the synchronized modifier and the inner block both lock MyApplication.class.
     */
    public static synchronized MyApplication getInstance() {
        synchronized (MyApplication.class) {
            return instance;
        }
    }

    private static MyApplication instance;
    public InterstitialAd tapAd;
    public InterstitialAd splashAd;
    /**
     * Set by onError and cleared by onAdLoaded or by showTapAd when it retries; while set,
     * showTapAd only checks the wait instead of showing.
     */
    private boolean tapAdError;
    private boolean splashAdError;
    public boolean splashAdLoaded;
    public boolean tapAdLoaded;

    /**
     * Each time is written only for error code 1001 and starts at 0, so after any other error the
     * wait is measured from the last 1001 error, or from time 0, and the 30-second check passes at
     * once.
     */
    long tapErrorTime, splashErrorTime;

    /**
     * Must run after tapAd is assigned; with a null tapAd the call throws, the exception is
     * printed, and no listener is attached.
     */
    private void attachTapListener() {
        try {
            tapAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Clearing the flag first means showTapAd skips the shown ad until the reload
                    // below reports onAdLoaded.
                    tapAdLoaded = false;
                    loadTapAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Only this error code stamps the time used by the 30-second retry wait in
                    // showTapAd; the error flag is set for every code.
                    if (adError.getErrorCode() == 1001) {
                        tapErrorTime = System.currentTimeMillis();
                    }
                    tapAdError = true;
                    tapAdLoaded = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    tapAdLoaded = true;
                    tapAdError = false;
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new ad object each call and replaces tapAd, so calling it twice leaves the first ad
     * without a reference here.
     */
    public void initTapAd() {
        try {
            tapAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.video_tap_indi));
            attachTapListener();
            loadTapAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTapAd() {
        try {
            // A null ad is skipped quietly, so calling this before initTapAd does nothing.
            if (tapAd != null) {
                tapAd.loadAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Same cycle as attachTapListener, but it writes the splash flags and time and reloads the
     * splash ad after dismissal.
     */
    public void attachSplashListener() {
        try {
            splashAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    splashAdLoaded = false;
                    loadSplashAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (adError.getErrorCode() == 1001) {
                        splashErrorTime = System.currentTimeMillis();
                    }

                    splashAdLoaded = false;
                    splashAdError = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    splashAdLoaded = true;
                    splashAdError = false;
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTapAd() {
        try {
            if (tapAd != null && tapAd.isAdLoaded()) {
                try {
                    // An invalidated ad is routed into the catch below, so it is rebuilt and
                    // reloaded instead of shown.
                    if (tapAd.isAdInvalidated()) {
                        throw new IllegalStateException("tap ad invalidated");
                    }
                    tapAd.show();
                } catch (Exception e) {
                    // If the ad has been invalidated or show throws, the ad object is rebuilt and
                    // reloaded, and nothing is shown on this call.
                    tapAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.video_tap_indi));
                    attachTapListener();
                    loadTapAd();
                }
            } else if (tapAd != null && tapAdError) {
                // Integer seconds since the error: an error stamped at t gives 30999 ms / 1000 =
                // 30 at t+30999, which is not above 30, so nothing happens; at t+31000 it gives
                // 31, the flag is cleared and a new load starts.
                long duration = System.currentTimeMillis() - tapErrorTime;
                if ((duration / 1000) > 30) {
                    tapAdError = false;
                    loadTapAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSplashAd() {
        try {
            if (splashAd != null && splashAd.isAdLoaded()) {
                // The result is not used; only an exception thrown by show leads to the rebuild
                // below.
                splashAd.isAdInvalidated();
                try {
                    splashAd.show();
                } catch (Exception e) {
                    // Rebuilt with the splash ad-unit id and given a fresh listener, since the new
                    // object has none.
                    splashAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.splash_show));
                    attachSplashListener();
                    loadSplashAd();
                }
            } else if (splashAd != null && splashAdError) {
                long duration = System.currentTimeMillis() - splashErrorTime;
                if ((duration / 1000) > 30) {
                    splashAdError = false;
                    loadSplashAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any ad setup so getInstance returns this object from then on, even if the
        // ad setup below throws.
        instance = this;
        try {
            FirebaseApp.initializeApp(this);
            // Registers the device id from resources as an ad test device before the first ad is
            // built.
            AdSettings.addTestDevice(getResources().getString(R.string.add_test));
            initSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // Both ads are destroyed only when they were created; the tap ad may never exist if
        // initTapAd was not called.
        if (tapAd != null) {
            tapAd.destroy();
        }
        if (splashAd != null) {
            splashAd.destroy();
        }
        super.onTerminate();
    }

    /**
     * Registers the "SaveDownload" channel on API 26 and above; on older versions it does nothing.
     * Registering an existing id again updates its name and description but keeps its importance.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                CharSequence name = "Download";
                String description = "Quick Save";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("SaveDownload", name, importance);
                channel.setDescription(description);
                channel.enableVibration(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate; like initTapAd it replaces the ad object and starts its first load.
     */
    public void initSplashAd() {
        try {
            splashAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.splash_show));
            attachSplashListener();
            loadSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

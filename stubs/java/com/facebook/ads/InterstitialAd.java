/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load answers
 * "no fill" (error 1001) unless a test sets fill; show does nothing else.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    /** Whether loads fill; only a test's own call sets it. */
    public static boolean fill;

    public int loadRequests;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    private static final class Config implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {
        InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd() {
        loadAd(new Config());
    }

    /**
     * Calls the listener before returning, whereas the SDK answers later, after a network request.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        loadRequests++;
        loaded = fill;
        InterstitialAdListener listener = ((Config) config).listener;
        if (listener == null) {
            return;
        }
        if (fill) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError(1001));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false in this stub; the SDK returns true once a loaded ad has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }

    public void destroy() {
        loaded = false;
    }
}

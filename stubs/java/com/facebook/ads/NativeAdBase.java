/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load answers
 * "no fill" (error 1001) unless a test sets fill; show does nothing else.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    /** Whether loads fill; only a test's own call sets it. */
    public static boolean fill;

    protected NativeAdBase(Context context, String placementId) {
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    private static final class Config implements NativeAdLoadConfigBuilder, NativeLoadAdConfig {
        NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    /**
     * Answers at once, inside loadAd, where the SDK answers later after a network load.
     */
    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener listener = ((Config) config).listener;
        if (listener == null) {
            return;
        }
        if (fill) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError(1001));
        }
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getAdBodyText() {
        return "Ad";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }
}

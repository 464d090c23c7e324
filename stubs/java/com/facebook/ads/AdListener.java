/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load answers
 * "no fill" (error 1001) unless a test sets fill; show does nothing else.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

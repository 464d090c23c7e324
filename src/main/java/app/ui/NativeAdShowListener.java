/*
 * Fills the native ad layout for the HHttp screen once the ad held in its nativeAd field loads. It
 * reveals the ad frame only when the screen's adMode is "show". Only onAdLoaded acts: it binds the
 * texts, the options view and the clickable views, and any failure inside is printed and skipped.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avalon.quicksave.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;

import js.node.media.save.okhttp.http.HHttp;

public class NativeAdShowListener implements NativeAdListener {
    public final HHttp activity;

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    public NativeAdShowListener(HHttp activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        NativeAd nativeAd = this.activity.nativeAd;
        // Identity comparison: callbacks for any other ad object, or after nativeAd became null,
        // are ignored.
        if (nativeAd != null && nativeAd == ad) {
            try {
                nativeAd.unregisterView();
                NativeAdLayout nativeAdLayout = (NativeAdLayout) this.activity.findViewById(R.id.native_ad_container);
                // Inflated without attaching so the container's layout params apply, then added
                // explicitly; each successful load adds another child view.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.nt_unity, nativeAdLayout, false);
                nativeAdLayout.addView(adView);
                LinearLayout choicesContainer = (LinearLayout) this.activity.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(this.activity, nativeAd, nativeAdLayout);
                // Clearing before adding keeps one options view at index 0 across repeated loads.
                choicesContainer.removeAllViews();
                choicesContainer.addView(adOptionsView, 0);
                MediaView iconView = (MediaView) adView.findViewById(R.id.native_ad_icon);
                TextView titleView = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView socialContextView = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
                Button callToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                titleView.setText(nativeAd.getAdvertiserName());
                bodyView.setText(nativeAd.getAdBodyText());
                socialContextView.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space when the ad has no call to action; its text
                // is still set.
                callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                callToActionButton.setText(nativeAd.getAdCallToAction());
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(callToActionButton);
                // Only the title and the button are registered as clickable, with the media and
                // icon views passed separately.
                nativeAd.registerViewForInteraction(adView, mediaView, iconView, clickableViews);
                // Any adMode other than exactly "show", including null, leaves the frame hidden
                // even though the ad is already bound.
                if (this.activity.adMode != null && this.activity.adMode.equals("show")) {
                    this.activity.findViewById(R.id.frLy).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

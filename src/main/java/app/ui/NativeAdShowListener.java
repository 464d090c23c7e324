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

/**
 * Fills the HHttp screen's native ad slot when its ad loads. All other callbacks ignore their
 * events.
 */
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

    public NativeAdShowListener(HHttp hHttp) {
        this.activity = hHttp;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        HHttp hHttp = this.activity;
        NativeAd nativeAd = hHttp.nativeAd;
        // Acts only for the ad the activity currently holds. A callback for a replaced or cleared
        // ad is dropped.
        if (nativeAd != null && nativeAd == ad) {
            try {
                nativeAd.unregisterView();
                NativeAdLayout nativeAdLayout = (NativeAdLayout) hHttp.findViewById(R.id.native_ad_container);
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(hHttp).inflate(R.layout.nt_unity, nativeAdLayout, false);
                nativeAdLayout.addView(linearLayout);
                LinearLayout linearLayout2 = (LinearLayout) hHttp.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(hHttp, nativeAd, nativeAdLayout);
                // The choices container is emptied first, so repeated loads keep a single options
                // view.
                linearLayout2.removeAllViews();
                linearLayout2.addView(adOptionsView, 0);
                MediaView mediaView = (MediaView) linearLayout.findViewById(R.id.native_ad_icon);
                TextView textView = (TextView) linearLayout.findViewById(R.id.native_ad_title);
                MediaView mediaView2 = (MediaView) linearLayout.findViewById(R.id.native_ad_media);
                TextView textView2 = (TextView) linearLayout.findViewById(R.id.native_ad_social_context);
                TextView textView3 = (TextView) linearLayout.findViewById(R.id.native_ad_body);
                Button button = (Button) linearLayout.findViewById(R.id.native_ad_call_to_action);
                textView.setText(nativeAd.getAdvertiserName());
                textView3.setText(nativeAd.getAdBodyText());
                textView2.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                button.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                button.setText(nativeAd.getAdCallToAction());
                ArrayList<View> arrayList = new ArrayList<>();
                arrayList.add(textView);
                arrayList.add(button);
                nativeAd.registerViewForInteraction(linearLayout, mediaView2, mediaView, arrayList);
                // The frame is shown only when adMode is exactly "show". A null or any other value
                // leaves its visibility unchanged, even though the ad views are already bound.
                if (hHttp.adMode != null && hHttp.adMode.equals("show")) {
                    hHttp.findViewById(R.id.frLy).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Base for full-screen ad loaders: it keeps the context, ad unit config, request factory and error
 * handler, and load() builds an AdRequest carrying the configured ad string. It then stores the
 * listener on the subclass's callbacks object and calls the subclass's loadAd. The request factory
 * is only checked for null, and if it is missing the error handler gets a noRequestFactory error
 * instead.
 */
package app.ads.loader;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;

abstract public class AdLoader<T> implements s4.FullscreenAdLoader {

    public c5.AdRequestFactory requestFactory;
    public o4.AdCallbacks callback;
    public Context context;
    public r4.ErrorHandler errorHandler;
    public s4.AdUnitConfig adUnitConfig;

    public AdLoader(Context context, s4.AdUnitConfig adUnitConfig, c5.AdRequestFactory requestFactory, r4.ErrorHandler errorHandler) {
        this.context = context;
        this.adUnitConfig = adUnitConfig;
        this.requestFactory = requestFactory;
        this.errorHandler = errorHandler;
    }

    /**
     * Nothing is loaded when requestFactory is null; only the error handler is called.
     */
    public void load(s4.LoadListener request2) {
        if (requestFactory != null) {
            // the request carries the configured ad string
            String adString = adUnitConfig.adString;
            AdInfo info = new AdInfo(null, adString);
            AdRequest request = new AdRequest.Builder().setAdInfo(info).build();
            // Subclasses assign callback in their constructors, so the listener is attached before
            // the subclass starts the load.
            callback.loadListener = request2;
            loadAd(request, request2);
        } else {
            errorHandler.handleError(r4.AdErrors.noRequestFactory(adUnitConfig));
        }
    }

    /**
     * Subclasses pass the built request to the matching platform load call.
     */
    abstract public void loadAd(AdRequest request, s4.LoadListener request2);
}

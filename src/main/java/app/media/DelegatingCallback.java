package app.media;

import com.avalon.quicksave.R;

import js.node.media.save.okhttp.http.CHttp;

import app.media.util.MediaShareUtils;

/**
 * Forwards all callbacks to a delegate and shows a message on failure, missing connection or retry.
 */
public class DelegatingCallback implements listeners.FetchCallback {

    /**
     * http is the Context for both the toasts and the string resource lookup.
     */
    public final listeners.FetchCallback delegate;
    public final CHttp http;

    public DelegatingCallback(listeners.FetchCallback delegate, CHttp http) {
        this.delegate = delegate;
        this.http = http;
    }

    @Override
    public void onFetched(String url, String type, String fileName, String ext) {
        delegate.onFetched(url, type, fileName, ext);
    }

    @Override
    public void onFailed() {
        // The delegate runs before the toast, so an exception thrown by the delegate skips the
        // message.
        delegate.onFailed();
        MediaShareUtils.showToast(http, http.getResources().getString(R.string.something));
    }

    @Override
    public void onRedirect(listeners.FetchCallback caller, String url) {
        delegate.onRedirect(caller, url);
    }

    @Override
    public void onNoConnection() {
        delegate.onNoConnection();
        MediaShareUtils.showNoConnectionToast(http);
    }

    @Override
    public void onRetry() {
        delegate.onRetry();
        MediaShareUtils.showRetryToast(http);
    }
}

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
    public void enqueueDownload(String url, String type, String fileName, String ext) {
        delegate.enqueueDownload(url, type, fileName, ext);
    }

    @Override
    public void showGenericError() {
        // The delegate runs before the toast, so an exception thrown by the delegate skips the
        // message.
        delegate.showGenericError();
        MediaShareUtils.showToast(http, http.getResources().getString(R.string.something));
    }

    @Override
    public void fetchUrl(listeners.FetchCallback caller, String url) {
        delegate.fetchUrl(caller, url);
    }

    @Override
    public void showNetworkError() {
        delegate.showNetworkError();
        MediaShareUtils.showNoConnectionToast(http);
    }

    @Override
    public void showStorageError() {
        delegate.showStorageError();
        MediaShareUtils.showRetryToast(http);
    }
}

/*
 * Wraps another FetchCallback. Download and fetch requests go straight to the delegate. Each error
 * callback first runs the delegate's handler and then shows a toast through the CHttp instance.
 */
package app.media;

import listeners.FetchCallback;
import com.avalon.quicksave.R;

import js.node.media.save.okhttp.http.CHttp;

import app.media.util.MediaShareUtils;

/**
 * Forwards all callbacks to a delegate and shows a message on failure, missing connection or retry.
 */
public class DelegatingCallback implements FetchCallback {

    public final FetchCallback delegate;
    public final CHttp http;

    public DelegatingCallback(FetchCallback delegate, CHttp http) {
        this.delegate = delegate;
        this.http = http;
    }

    @Override
    public void enqueueDownload(String url, String owner, String id, String extension) {
        delegate.enqueueDownload(url, owner, id, extension);
    }

    @Override
    public void showGenericError() {
        delegate.showGenericError();
        // The toast appears only after the delegate returns. http serves both as the toast context
        // and for resolving the string resource.
        MediaShareUtils.showToast(http, http.getResources().getString(R.string.something));
    }

    @Override
    public void fetchUrl(FetchCallback caller, String url) {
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
        // A storage error shows the retry toast rather than a storage-specific message.
        MediaShareUtils.showRetryToast(http);
    }
}

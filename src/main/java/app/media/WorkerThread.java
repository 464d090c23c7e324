/*
 * Checks connectivity off the caller's thread and asks the listener to fetch the query.
 * dispatchResult passes the listener to its own fetchUrl, or calls showStorageError when offline.
 * All fields are set once by the constructor.
 */
package app.media;

import android.content.Context;

import app.media.util.MediaShareUtils;

import listeners.FetchCallback;

import remote.AdManager;

/**
 * run() only starts another thread, which dispatches the query, and returns.
 */
public class WorkerThread extends Thread {
    public static final int DEFAULT_MODE = 0;
    public Context context;
    public String[] urlParts;
    public String[] labelParts;
    public AdManager service;
    public String query;
    public FetchCallback listener;

    public WorkerThread(Context context, String[] urlParts, String[] labelParts, AdManager service, String query, FetchCallback listener) {
        this.context = context;
        this.urlParts = urlParts;
        this.labelParts = labelParts;
        this.service = service;
        this.query = query;
        this.listener = listener;
    }

    public final void dispatchResult(Context context, FetchCallback listener, String query) {
        if (MediaShareUtils.isNetworkConnected(context)) {
            // The listener passes itself as the callback, so results come back to the same object.
            listener.fetchUrl(listener, query);
        } else {
            // When offline, this shows the retry toast instead of the no-connection toast.
            listener.showStorageError();
        }
    }

    @Override
    public void run() {
        super.run();
        new Thread(() -> dispatchResult(context, listener, query)).start();
    }
}

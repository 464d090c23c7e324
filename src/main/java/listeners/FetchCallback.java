package listeners;

/**
 * What a post fetch reports: each media item found, and the ways it can fail.
 */
public interface FetchCallback {
    /** One media item: its URL, the owner's name, the post id and the file extension. */
    void enqueueDownload(String url, String owner, String id, String extension);

    /**
     * Any failure not covered by the network and storage cases below.
     */
    void showGenericError();

    /** Fetch this text (a cleaned link) again, reporting to listener. */
    void fetchUrl(FetchCallback listener, String text);

    /** Offline before the request. */
    void showNetworkError();

    /** Offline after a failed request. */
    void showStorageError();
}

package model;

/** Told when a download run ends without success. */
public interface DownloadListener {
    /**
     * cancelled tells a stop by the user apart from a failure.
     */
    void onFinished(boolean cancelled, String message);
}

/*
 * Holds one shared DownloadManager reference, set by MediaDownloader before each enqueue.
 */
package app.media;

import android.app.DownloadManager;

public class DownloadManagerHolder {
    public static DownloadManager downloadManager;
}

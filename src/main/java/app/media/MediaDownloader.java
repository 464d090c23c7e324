/*
 * Implements FetchCallback by turning each media URL into an Android DownloadManager request and
 * reporting problems as toasts. fetchUrl cleans the pasted text with urlPatterns and starts a mode
 * 1 fetch in AdLoader, with mediaPatterns as the JSON key array. AdLoader later calls
 * enqueueDownload once for each file it finds. Each request's file name comes from
 * AdLoader.buildFileName.
 */
package app.media;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;

import listeners.FetchCallback;

import remote.AdManager;

public class MediaDownloader implements FetchCallback {
    public final Context context;
    public final String[] mediaPatterns;
    public final AdManager service;
    public final String[] urlPatterns;

    public MediaDownloader(Context context, AdManager service, String[] urlPatterns, String[] mediaPatterns) {
        this.context = context;
        this.service = service;
        this.urlPatterns = urlPatterns;
        this.mediaPatterns = mediaPatterns;
    }

    @Override
    public void enqueueDownload(String url, String owner, String id, String extension) {
        Context context = this.context;
        try {
            String fileName = AdLoader.buildFileName(owner, id, extension);
            // The shared holder is overwritten on every enqueue.
            DownloadManagerHolder.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Double quotes are removed from the URL before parsing, since a quoted value would
            // not parse as a valid link.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.replace("\"", "")));
            request.setTitle(owner);
            request.setDescription(context.getString(R.string.hfjgk));
            // The notification stays after the download finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            MediaShareUtils.getPicturesDir();
            MediaShareUtils.getMoviesDir();
            MediaShareUtils.getTempDir();
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + context.getString(R.string.app_name) + "/.Temp/" + fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.allowScanningByMediaScanner();
            DownloadManagerHolder.downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or enqueuing the request ends in the generic toast.
            showGenericError();
        }
    }

    @Override
    public void showGenericError() {
        MediaShareUtils.showToast(this.context, this.context.getResources().getString(R.string.something));
    }

    @Override
    public void fetchUrl(FetchCallback listener, String text) {
        // cleanText returns null on failure, and fetchByMode mode 1 then returns without calling
        // the listener.
        AdLoader.fetchByMode(1, this.context, this.service, AdLoader.cleanText(text, this.urlPatterns)
, listener, this.mediaPatterns);
    }

    @Override
    public void showNetworkError() {
        MediaShareUtils.showNoConnectionToast(this.context);
    }

    @Override
    public void showStorageError() {
        MediaShareUtils.showRetryToast(this.context);
    }
}

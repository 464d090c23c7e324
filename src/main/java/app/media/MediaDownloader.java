package app.media;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;

import listeners.FetchCallback;

import remote.AdManager;

/**
 * FetchCallback that hands each media URL to the system DownloadManager. urlPatterns feed
 * cleanText, and mediaPatterns feed the JSON parsing.
 */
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
    public void enqueueDownload(String str, String str2, String str3, String str4) {
        Context context = this.context;
        try {
            String changeFileNameToTitle = AdLoader.buildFileName(str2, str3, str4);
            // "download" is the value of Context.DOWNLOAD_SERVICE. The shared holder is
            // overwritten on every enqueue.
            DownloadManagerHolder.downloadManager = (DownloadManager) context.getSystemService("download");
            // Every double quote is removed, not only surrounding ones.
            String replace = str.replace("\"", "");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(replace));
            request.setTitle(str2);
            request.setDescription(context.getString(R.string.hfjgk));
            // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification stays after the download
            // finishes.
            request.setNotificationVisibility(1);
            MediaShareUtils.getPicturesDir();
            MediaShareUtils.getMoviesDir();
            MediaShareUtils.getTempDir();
            try {
                // If setting the destination fails, the request is still enqueued without a chosen
                // destination.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + context.getString(R.string.app_name) + "/.Temp/" + changeFileNameToTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.allowScanningByMediaScanner();
            DownloadManagerHolder.downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            showGenericError();
        }
    }

    @Override
    public void showGenericError() {
        Context context = this.context;
        MediaShareUtils.showToast(context, context.getResources().getString(R.string.something));
    }

    @Override
    public void fetchUrl(FetchCallback listener, String str) {
        // cleanText may return null, and mode 1 then does nothing, with no error shown.
        AdLoader.fetchByMode(1, this.context, this.service, AdLoader.cleanText(str, this.urlPatterns), listener, this.mediaPatterns);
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

/*
 * Downloads a list of media items one after another on a background thread and saves each into the
 * pictures or movies folder of the holder's activity. Files that already exist are not fetched
 * again. Progress is sent to the UI thread as arrays of item number, item count and percent, and
 * onProgressUpdate shows only the percent. The loop reads a shared cancelled flag on the activity
 * after each chunk. The DownloadStatus result is turned into a dialog dismissal plus a toast or
 * listener call in onPostExecute.
 */
package js.node.media.save.okhttp.http;

import android.os.AsyncTask;
import android.view.View;

import app.media.AdLoader;
import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;

import model.DownloadItem;
import model.DownloadStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<Void, Integer[], DownloadStatus> {
    public final ArrayList<DownloadItem> items;
    /**
     * Holder whose downloadActivity gives the target folders, the cancel flag, the progress dialog
     * and the views; every callback here reaches the UI through it.
     */
    public final CHttp.DownloadCallbackHolder activity;

    public DownloadTask(CHttp.DownloadCallbackHolder saveOnStorage, ArrayList<DownloadItem> list) {
        activity = saveOnStorage;
        items = list;
    }
    @Override
    public DownloadStatus doInBackground(Void... voidArr) {
        File file;
        // Stays YES unless an exception escapes the loop. A cancel does not change it, because
        // that path returns USER_NO directly.
        DownloadStatus status = DownloadStatus.YES;
        int index = 0;
        // The count is read once, so it is fixed for the whole run.
        int size = items.size();
        // Not reset between items, so the first update for a new item repeats the last percent of
        // the one before.
        int progress = 0;
        try {
            while (index < size) {
                String fileName = AdLoader.buildFileName(items.get(index).namePrefix, items.get(index).baseName, items.get(index).extension);
                // Only ".jpeg" goes to picturesDir; every other extension is saved in moviesDir.
                if (items.get(index).extension.equals(".jpeg")) {
                    file = activity.downloadActivity.picturesDir;
                } else {
                    file = activity.downloadActivity.moviesDir;
                }
                File fileStorage = new File(file + "/" + fileName);

                URL url = new URL(items.get(index).url);
                URLConnection connection = url.openConnection();
                // This connection only supplies the content length. url.openStream opens a second
                // connection for the body, so each new item makes two requests.
                connection.connect();
                // -1 when the server sends no length.
                int fileLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                long total = 0;
                // An existing file with the same name is neither overwritten nor downloaded again.
                if (!fileStorage.exists()) {
                    OutputStream output = new FileOutputStream(fileStorage);
                    byte data[] = new byte[1024];
                    int count;

                    // Array layout used throughout: 1-based item number, total items, percent.
                    publishProgress(new Integer[]{index + 1, size, progress});
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: 512000 of 1024000 bytes gives 50. Without a content length
                        // (-1) no percentage is shown.
                        if (fileLength > 0) {
                            progress = (int) (100L * total / fileLength);

                            publishProgress(new Integer[]{index + 1, size, progress});
                        }

                        output.write(data, 0, count);
                        if (activity.downloadActivity.cancelled) {
                            fileStorage.delete();
                            break;
                        }
                    }
                    // On cancel, the streams are closed and no media scan runs.
                    if (activity.downloadActivity.cancelled) {
                        output.close();
                        input.close();
                        return DownloadStatus.USER_NO;
                    }
                    MediaShareUtils.scanMediaFile(activity.downloadActivity, fileStorage);
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    input.close();
                    if(index % 2 == 0) {
                        publishProgress(new Integer[]{index + 1, size, 100});
                    }
                    else {
                        publishProgress(new Integer[]{index + 1, size, 0});
                    }
                }
                index += 1;
            }
        } catch (Exception e) {
            status = DownloadStatus.NO;
        }
        return status;
    }

    @Override
    public void onPostExecute(DownloadStatus downloadStatus) {
        try {
            // No dialog or toast work once the activity is finishing, or when the dialog
            // is already closed.
            if (activity.downloadActivity.isFinishing() || !activity.downloadActivity.downloadDialog.isShowing()) {
                return;
            }
            try {
                activity.downloadActivity.downloadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (downloadStatus == DownloadStatus.YES) {
                try {
                    activity.downloadActivity.linkInput.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaShareUtils.showToast(activity.downloadActivity, activity.downloadActivity.getString(R.string.download_complete));
                return;
            }
            // Reached for NO and USER_NO. The first argument is true only for a user cancel, and
            // the message depends on whether a network is connected.
            if (MediaShareUtils.isNetworkConnected(activity.downloadActivity))
                activity.downloadActivity.downloadListener.onFinished(downloadStatus == DownloadStatus.USER_NO, activity.downloadActivity.getResources().getString(R.string.rlf));
            else
                activity.downloadActivity.downloadListener.onFinished(downloadStatus == DownloadStatus.USER_NO, activity.downloadActivity.getResources().getString(R.string.connection));
        } catch (Exception e2) {
            try {
                activity.downloadActivity.downloadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaShareUtils.showRetryToast(activity.downloadActivity);
        }
        super.onPostExecute(downloadStatus);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Integer[]... values) {
        try {
            // values[0] is the first array of the batch, and index 2 is the percent. The item
            // number and count are not shown.
            final int currentProgress = values[0][2];
            activity.downloadActivity.totalItemsText.setVisibility(View.VISIBLE);
            activity.downloadActivity.downloadingText.setText(activity.downloadActivity.getResources().getString(R.string.down));
            activity.downloadActivity.totalItemsText.setText( MessageFormat.format("{0}%", currentProgress));
        } catch (Exception e) {
            MediaShareUtils.showToast(activity.downloadActivity, activity.downloadActivity.getResources().getString(R.string.rlf));
        }
        super.onProgressUpdate(values);
    }
}

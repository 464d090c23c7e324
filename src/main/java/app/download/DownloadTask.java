/*
 * Downloads one URL into saveDir on a background thread while a progress dialog shows the
 * percentage. onPreExecute wires the cancel view and shows the dialog. doInBackground streams the
 * bytes and returns a Result, onProgressUpdate writes the percentage, and onPostExecute dismisses
 * the dialog and either hands success to the DownloadResultHandler or shows a failure toast. The
 * cancel view sets stopRequested, which the background loop reads, and cancelled, which makes
 * onPostExecute skip its work. params.callback is cast to DownloadResultHandler without a check,
 * so it must be one.
 */
package app.download;

import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

public class DownloadTask extends AsyncTask<Void, Integer, DownloadParams.Result> {

    public final DownloadParams params;
    public final String url;
    public final String fileName;
    /**
     * Set by the cancel view together with stopRequested.
     */
    public boolean cancelled;
    /**
     * Polled after each chunk in doInBackground to stop writing.
     */
    public boolean stopRequested;

    public DownloadTask(DownloadParams params, String url, String fileName) {
        this.params = params;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onPreExecute() {
        // When the activity is finishing, neither the listener nor the dialog is set up, but the
        // download still runs.
        if (!this.params.activity.isFinishing()) {
            this.params.cancelButton.setOnClickListener(v -> {
                this.params.dialog.dismissAllowingStateLoss();
                MediaShareUtils.showToast(((DownloadResultHandler) this.params.callback).activity, ((DownloadResultHandler) this.params.callback).activity.getResources().getString(R.string.fail));
                cancelled = true;
                stopRequested = true;
            });
            // Show the progress dialog, without a tag.
            DialogFragment prevDlg =
                    ((DownloadResultHandler) this.params.callback).dialog;
            FragmentManager man = ((DownloadResultHandler) this.params.callback).activity.getSupportFragmentManager();
            prevDlg.show(man, null);
        }
        super. onPreExecute();
    }

    @Override
    public DownloadParams.Result doInBackground(Void... voids) {

        try {

            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.connect();
            // The server's declared size is the divisor for every percentage below; -1 when it
            // sends none, and then no percentage is shown.
            int length = conn.getContentLength();

            // A second stream is opened on the URL instead of reading from conn.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            try {

                File file = new File(params.saveDir + "/" + fileName);
                // An existing file with this name counts as already downloaded: progress jumps to
                // 100 and the task succeeds without writing anything.
                if (!file.exists()) {
                    OutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    long aggregated = 0;
                    int bytesRead;
                    publishProgress(0);
                    while ((bytesRead = input.read(buffer)) != -1) {
                        aggregated += bytesRead;
                        if (length > 0) {
                            // Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50. The
                            // long product keeps the multiplication from overflowing an int before
                            // the division.
                            publishProgress((int) (aggregated * 100/length));
                        }
                        output.write(buffer, 0, bytesRead);
                        // The check follows the write, so a cancel takes effect after the current
                        // chunk, and the partly written file is deleted before the loop ends.
                        if (stopRequested) {
                            file.delete();
                            break;
                        }
                    }

                    if (stopRequested) {
                        output.close();
                        input.close();
                        return DownloadParams.Result.CANCELLED;
                    }

                    // The file is scanned into the media store before the stream is flushed and
                    // closed.
                    MediaShareUtils. scanMediaFile(params.activity, file);

                    output.flush();
                    output.close();
                    input.close();

                    params.downloadedFile = file;

                } else {
                    publishProgress(100);
                    params.downloadedFile = file;
                }

            } catch (Exception ex) {
                // Failures while writing return FAILED without a stack trace, and the partial file
                // is deleted so that a retry downloads it again. Earlier failures (URL, connect)
                // are logged by the outer catch.
                new File(params.saveDir + "/" + fileName).delete();
                return DownloadParams.Result. FAILED;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return DownloadParams.Result.FAILED;
        }

        return DownloadParams.Result.SUCCEEDED;
    }

    @Override
    public void onProgressUpdate(Integer[] progress) {
        try {
            // For example, 42 is shown as "42 %".
            this.params.progressText.setText(MessageFormat.format("{0} %", progress[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onProgressUpdate(progress);
    }

    @Override
    public void onPostExecute(DownloadParams.Result result) {
        try {
            // A user cancel has already dismissed the dialog and shown the failure toast, so
            // nothing more is done here.
            if (!this.cancelled) {
                try {
                    this.params.dialog.dismissAllowingStateLoss();
                    // Every result other than SUCCEEDED shows the same failure toast.
                    if (result == DownloadParams.Result.SUCCEEDED) {
                        ((DownloadResultHandler) this.params.callback).handleResult(this.params.downloadedFile);
                    } else {
                        MediaShareUtils.showToast(((DownloadResultHandler) this.params.callback).activity, ((DownloadResultHandler) this.params.callback).activity.getResources().getString(R.string.fail));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPostExecute(result);
    }

}

/*
 * Copies one media file into the activity's save directory off the main thread and reports the
 * result with a snackbar. onPreExecute shows the progress dialog and arms the cancel button.
 * doInBackground copies the file and returns whether that worked, and onPostExecute closes the
 * dialog and reports unless cancel was pressed. The cancelled flag is the state shared between the
 * click handler and onPostExecute.
 */
package app.ui;

import org.apache.commons.io.FileUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.avalon.quicksave.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import app.download.DialogHolder;
import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.SFApp;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    public boolean cancelled;
    public final SFApp activity;
    public final AppCompatTextView cancelButton;
    public final DialogHolder progressDialog;
    public final String fileName;
    public final String sourcePath;

    public DownloadTask(SFApp activity, AppCompatTextView cancelButton, DialogHolder progressDialog, String fileName, String sourcePath) {
        this.activity = activity;
        this.cancelButton = cancelButton;
        this.progressDialog = progressDialog;
        this.fileName = fileName;
        this.sourcePath = sourcePath;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // The target is saveDir plus fileName; saveDir "/x/Saves" and fileName "a.mp4" give
        // "/x/Saves/a.mp4".
        File parentFile = new File(this.activity.saveDir + "/" + this.fileName);
        // On Android 11 and above only copyUriToFile is used, and any exception it throws becomes
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return MediaShareUtils.copyUriToFile(this.activity, parentFile, this.sourcePath);
            } catch (Exception unused) {
                return false;
            }
        } else {
            try {
                // copyFileToDirectory keeps the source's own name, so parentFile names the copy
                // only when fileName matches that name.
                FileUtils.copyFileToDirectory(new File(this.sourcePath), this.activity.saveDir);
                MediaShareUtils.scanMediaFile(this.activity, parentFile);
            } catch (Exception e) {
                e.printStackTrace();
                // If the direct copy or the media scan throws, the uri-based copy is tried instead
                // and its result is returned.
                try {
                    return MediaShareUtils.copyUriToFile(this.activity, parentFile, this.sourcePath);
                } catch (Exception unused) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void onPostExecute(Boolean copied) {
        try {
            if (!this.cancelled) {
                this.progressDialog.dismissAllowingStateLoss();
                if (copied) {
                    Snackbar.make(this.activity.viewPager, this.activity.getResources().getString(R.string.wpgl), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(this.activity.viewPager, this.activity.getResources().getString(R.string.is_fail), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(copied);
    }

    @Override
    public void onPreExecute() {
        // When the activity is finishing, neither the dialog nor the cancel handler is set up, yet
        // the background copy still runs.
        if (!this.activity.isFinishing()) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadTask.this.progressDialog.dismissAllowingStateLoss();
                    Snackbar.make(DownloadTask.this.activity.viewPager, DownloadTask.this.activity.getResources().getString(R.string.is_fail), Snackbar.LENGTH_LONG).show();
                    // Cancelling does not stop the copy; it hides the dialog and marks the later
                    // result to be ignored.
                    DownloadTask.this.cancelled = true;

                }
            });
            // show the progress dialog through a fragment transaction
            this.progressDialog.show(this.activity.getSupportFragmentManager(), null);
        }
        super.onPreExecute();
    }
}

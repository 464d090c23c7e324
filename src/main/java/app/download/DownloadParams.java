/*
 * Bundles what one download needs and what it produces: the host activity, the target directory,
 * the progress dialog with its text and cancel views, a result callback, and the file once it is
 * written.
 */
package app.download;

import android.app.Activity;

import androidx.appcompat.widget.AppCompatTextView;

import base.BaseActivity;

import java.io.File;

public class DownloadParams {

    public interface Callback {

    }

    public enum Result {
        FAILED,
        SUCCEEDED,
        CANCELLED;
    }

    public Activity activity;
    public File saveDir;
    public Callback callback;
    /**
     * Set by DownloadTask on success, including when the file already existed; it stays null until
     * then.
     */
    public File downloadedFile;
    public DialogHolder dialog;
    public AppCompatTextView progressText;
    public AppCompatTextView cancelButton;

    public DownloadParams(BaseActivity activity, File saveDir, DialogHolder dialog, AppCompatTextView progressText, AppCompatTextView cancelButton, Callback callback) {
        this.activity = activity;
        this.saveDir = saveDir;
        this.callback = callback;
        this.cancelButton = cancelButton;
        this.progressText = progressText;
        this.dialog = dialog;
    }
}

/*
 * Lets the user paste a link and download the media behind it. The download button checks the
 * input, then showDownloadDialog opens a progress dialog and calls fetchLinks, which starts a
 * WorkerThread that reports each resolved media URL through a FetchCallback. Collected
 * DownloadItems go to startDownload, which stores a finish listener through DownloadCallbackHolder
 * and runs a DownloadTask on the thread pool. dismissDialog ends the flow by closing the dialog
 * and cancelling the running task. Ads run only while the "showad" preference reads "show".
 */
package js.node.media.save.okhttp.http;

import android.graphics.Color;
import android.content.Context;
import android.view.Window;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.material.button.MaterialButton;

import remote.AdManager;
import remote.ServiceLocator;
import model.DownloadListener;
import model.DownloadStatus;
import listeners.FetchCallback;
import model.DownloadItem;
import app.media.AdLoader;
import app.media.DelegatingCallback;
import app.media.WorkerThread;
import app.media.util.MediaShareUtils;
import app.ui.AdLoadListener;
import app.ui.SaveStartRunnable;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the media behind a pasted link.
 */
public class CHttp extends BaseActivity {
    /**
     * Replaced on every startDownload through DownloadCallbackHolder; the dialog's cancel button
     * calls it with true when it is set.
     */
    public DownloadListener downloadListener;
    public Dialog downloadDialog;
    /**
     * The three arrays are filled in onCreate from Secure.aux with 1, 2 and 3; 1 cleans text in
     * fetchUrl, 2 and 3 go to WorkerThread, and 3 also goes to fetchByMode.
     */
    public String[] secretValues1;
    public String[] secretValues2;
    public String[] secretValues3;
    public AdManager configService;

    /**
     * Stays "show" if reading the preference fails.
     */
    public String adVisibility = "show";

    /**
     * Kept so dismissDialog can cancel the running task with interruption.
     */
    public AsyncTask<Void, Integer[], DownloadStatus> downloadTask = null;

    /**
     * Gates the delayed SaveStartRunnable in showDownloadDialog; onCreate resets it to false.
     */
    public boolean interstitialShown = false;

    public AppCompatTextView downloadingText;

    /**
     * Cleared at each download click and set to true by the dialog's cancel button, like
     * stopRequested.
     */
    public boolean cancelled;

    public AppCompatTextView totalItemsText;

    public AppCompatEditText linkInput;

    /**
     * Set in onCreate from MediaShareUtils, as is moviesDir.
     */
    public File picturesDir;

    public File moviesDir;

    public boolean stopRequested;
    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_custom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        textView.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One typeface is loaded and shared by the paste and download buttons.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "ubuntu_bold.ttf");
        try {
            SharedPreferences pref = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            this.adVisibility = pref.getString("showad", "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.interstitialShown = false;
        // showNative is read from a separate "dg_pref" file, not from "app_pref".
        SharedPreferences pref = getSharedPreferences("dg_pref", Context.MODE_PRIVATE);
        this.picturesDir = MediaShareUtils.getPicturesDir();
        this.moviesDir = MediaShareUtils.getMoviesDir();
        AdSettings.addTestDevice(getResources().getString(R.string.add_test));
        try {
            if (this.adVisibility != null && this.adVisibility.equals("show")) {
                // The runnable is posted 100 ms after creation, only while ads are on.
                new Handler().postDelayed(new SaveStartRunnable(this), 100);
                String config = pref.getString("showNative", "false");
                // A native ad loads only when showNative is "false", which is also its value when
                // the key is unset.
                if (config.equals("false")) {
                    this.nativeAd = new NativeAd(this, getResources().getString(R.string.custom_nativ));
                    this.nativeAd.loadAd(this.nativeAd.buildLoadAdConfig().withAdListener(new AdLoadListener(this)).build());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Must run before any fetch, since fetchLinks and fetchUrl read these arrays.
        secretValues1 = Secure.aux(1);
        secretValues2 = Secure.aux(2);
        secretValues3 = Secure.aux(3);
        // Created once and shared by WorkerThread and fetchByMode.
        configService = ServiceLocator.getInstance(this).create(AdManager.class);
        this.linkInput = (AppCompatEditText) findViewById(R.id.edittext);
        this.linkInput.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "opensans_semibold.ttf"));
        findViewById(R.id.Btntiktok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaShareUtils.openInstagram(CHttp.this);
            }
        });
        MaterialButton button = (MaterialButton) findViewById(R.id.BtnPaste);
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) CHttp.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                        // Only the first clip item is used; a clip without text makes getText
                        // return null, and the resulting exception shows the "oops" toast.
                        CHttp.this.linkInput.setText(clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
                    } else {
                        MediaShareUtils.showToast(CHttp.this, CHttp.this.getResources().getString(R.string.msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaShareUtils.showToast(CHttp.this, CHttp.this.getResources().getString(R.string.oops));
                }
            }
        });
        MaterialButton button1 = (MaterialButton) findViewById(R.id.BtnDownload);
        button1.setTypeface(typeface);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are reset before each attempt so an earlier cancel does not carry
                // over.
                CHttp.this.stopRequested = false;
                CHttp.this.cancelled = false;
                try {
                    // Rejects null or empty input and the placeholder text ps_link; the isEmpty
                    // and equals("") checks test the same case.
                    if (CHttp.this.linkInput.getText() == null || CHttp.this.linkInput.getText().toString().isEmpty() || CHttp.this.linkInput.getText().toString().equals("") || CHttp.this.linkInput.getText().toString().equals(CHttp.this.getResources().getString(R.string.ps_link))) {
                        MediaShareUtils.showToast(CHttp.this, CHttp.this.getResources().getString(R.string.msg));
                        return;
                    }
                    CHttp.this.showDownloadDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void dismissDialog() {
        try {
            // Posting to the main looper lets worker threads call this; the dialog is read when
            // the runnable runs, not when it is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!CHttp.this.isFinishing()) {
                        Dialog dialog = CHttp.this.downloadDialog;
                        if (dialog != null && dialog.isShowing()) {
                            CHttp.this.downloadDialog.dismiss();
                            // The task is cancelled only when a showing dialog was dismissed; with
                            // no dialog showing, the task keeps running.
                            if (CHttp.this.downloadTask != null) {
                                CHttp.this.downloadTask.cancel(true);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showDownloadDialog() {
        try {
            if (!isFinishing()) {
                // Each call builds a new dialog and overwrites the field, so dismissDialog acts
                // only on the latest one.
                downloadDialog = new Dialog(this);
                // FEATURE_NO_TITLE must be requested before setContentView.
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = getLayoutInflater().inflate(R.layout.download_dialog, null);
                dialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismissDialog only posts its work, so onFinished runs before the dialog
                        // really closes; the listener's own dismissDialog then finds it already
                        // closed.
                        CHttp.this.dismissDialog();
                        if (CHttp.this.downloadListener != null) {
                            CHttp.this.downloadListener.onFinished(true, CHttp.this.getResources().getString(R.string.cancel));
                        }
                        CHttp.this.stopRequested = true;
                        CHttp.this.cancelled = true;
                    }
                });
                this.totalItemsText = (AppCompatTextView) dialogView.findViewById(R.id.tvTotalItems);
                this.downloadingText = (AppCompatTextView) dialogView.findViewById(R.id.tvDownloading);
                // Kept in its own try so a failure while showing the dialog still lets the fetch
                // start.
                try {
                    downloadDialog.setContentView(dialogView);
                    downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so only the cancel button or dismissDialog closes it.
                    downloadDialog.setCancelable(false);
                    downloadDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fetch starts after the dialog is shown so progress views exist before
                // results arrive.
                fetchLinks(this.linkInput.getText().toString());
                if (this.adVisibility != null && this.adVisibility.equals("show") && !this.interstitialShown) {
                    new Handler().postDelayed(new SaveStartRunnable(this), 100);
                }
            }
        } catch (Exception e) {
            // Any failure while setting up closes whatever dialog was made.
            dismissDialog();
            e.printStackTrace();
        }
    }

    public void startDownload(ArrayList<DownloadItem> items) {
        // The holder's constructor stores this listener in downloadListener, replacing any earlier
        // one; on finish it closes the dialog and toasts the given message.
        DownloadCallbackHolder holder = new DownloadCallbackHolder(new DownloadListener() {
            public void onFinished(boolean cancelled, String message) {
                try {
                    CHttp.this.dismissDialog();
                    MediaShareUtils.showToast(CHttp.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // executeOnExecutor returns the task itself, which is stored for cancelling;
        // THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks.
        this.downloadTask = new DownloadTask(holder, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void fetchLinks(String link) {
        // One list is shared by every enqueueDownload call of this fetch, so items pile up across
        // calls until the expected count is reached.
        final ArrayList<DownloadItem> items = new ArrayList<>();
        try {
            FetchCallback callback = new FetchCallback() {
                @Override
                public void enqueueDownload(String url, String owner, String id, String extension) {
                    if (url == null) {
                        // A null URL only shows a toast; the dialog stays open in this branch.
                        MediaShareUtils.showRetryToast(CHttp.this);
                    } else if (MediaShareUtils.isNetworkConnected(CHttp.this)) {
                        // With a known item count, start only once every item has arrived
                        if (AdLoader.mediaCount.intValue() != 0) {
                            items.add(new DownloadItem(url, owner, id, extension));
                            // With mediaCount 3, the download starts on the third arrival with all
                            // three items. With a count of 0, every arrival starts a download of
                            // its own item.
                            if (AdLoader.mediaCount.intValue() == items.size()) {
                                CHttp.this.startDownload(items);
                            }
                        } else {
                            ArrayList<DownloadItem> single = new ArrayList<>();
                            single.add(new DownloadItem(url, owner, id, extension));
                            CHttp.this.startDownload(single);
                        }
                    } else {
                        // Going offline between arrivals drops that item and shows a snackbar on
                        // the input field.
                        MediaShareUtils.showConnectionSnackbar(CHttp.this.linkInput);
                    }
                }

                @Override
                public void showGenericError() {
                    CHttp.this.dismissDialog();
                    MediaShareUtils.showToast(CHttp.this, CHttp.this.getResources().getString(R.string.something));
                }

                @Override
                public void fetchUrl(FetchCallback retryCallback, String text) {
                    // Text is cleaned with secretValues1 before fetchByMode runs in mode 1, and
                    // results go back through retryCallback.
                    AdLoader.fetchByMode(1, CHttp.this, CHttp.this.configService, AdLoader.cleanText(text, CHttp.this.secretValues1), retryCallback, CHttp.this.secretValues3);
                }

                @Override
                public void showNetworkError() {
                    CHttp.this.dismissDialog();
                    MediaShareUtils.showNoConnectionToast(CHttp.this);
                }

                @Override
                public void showStorageError() {
                    MediaShareUtils.showRetryToast(CHttp.this);
                    CHttp.this.dismissDialog();
                }
            };
            // When offline, no thread starts; showNetworkError dismisses the dialog and shows the
            // toast directly.
            if (MediaShareUtils.isNetworkConnected(this)) {
                // The link is cleaned before the thread starts, and the callback is wrapped in a
                // DelegatingCallback together with this activity.
                new WorkerThread(this, this.secretValues2, this.secretValues3, this.configService, AdLoader
.cleanInstagramUrl(this, link), new DelegatingCallback(callback, this)).start();
            } else {
                callback.showNetworkError();
            }
        } catch (Exception e) {
            // Any exception while starting the fetch closes the dialog.
            dismissDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Closing the dialog also cancels any download still running.
        dismissDialog();
        try {
            if (this.nativeAd != null) {
                // The view is unregistered before destroy, and the field is cleared so the ad is
                // not used again.
                this.nativeAd.unregisterView();
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Home finishes the screen and still passes the item to super.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Creating one stores the given listener in the activity; downloadActivity points back to the
     * activity.
     */
    public class DownloadCallbackHolder {
        public final CHttp downloadActivity = CHttp.this;

        public DownloadCallbackHolder(DownloadListener downloadListener) {
            CHttp.this.downloadListener = downloadListener;
        }
    }

}

/*
 * Shows one profile picture passed in by the intent extras "url" and "name", then asks a remote
 * media service for a larger version and shows it through loadImage. The request uses a key cached
 * in AppPrefs when the cached code is 200, or fetches a key first through AdLoader; the callback
 * objects it passes receive this activity. Share and download both look for the file saved under
 * outputName in the pictures folder: if it is there, share sends it, and download confirms and may
 * show an ad; if it is not, DownloadTask saves the current imageUrl with a progress dialog. Two
 * views open the profile in the platform app, with the store page as fallback.
 */
package js.node.media.save.okhttp.http;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdSettings;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.Random;

import app.download.DialogHolder;
import app.download.DownloadParams;
import app.download.DownloadResultHandler;
import app.download.DownloadTask;
import app.media.AdLoader;
import app.media.KeyResponseCallback;
import app.media.TokenResponseCallback;
import app.media.util.AppPrefs;
import app.ui.ConditionalSaveCallback;
import app.ui.DownloadCallback;
import app.ui.MediaSaveCallback;

import com.avalon.quicksave.data.Secure;

import remote.AdManager;
import remote.ServiceLocator;
import app.media.util.MediaShareUtils;

import js.node.media.save.okhttp.utility.MyApplication;

public class DVHttp extends BaseActivity {
    /** Set once the ad chain has run after a download, so it runs once per process. */
    public static boolean adShown;

    private String userName;
    private String imageUrl;
    /**
     * Read from AppPrefs; only the value "show" lets a finished download trigger an ad.
     */
    String adType;
    public AppPrefs prefs;
    /** The file name the picture is saved under: the user's name, then the HD name once it loads. */
    public String outputName;
    /** The base of the HD file name. */
    public String fileName;
    /** The picture the search gave; shown again when no HD picture comes. */
    public String originalPath;
    /** Shown while the HD picture is fetched. */
    public View progressLayout;
    /**
     * Filled from Secure.aux(3) in onCreate and handed to the load and response callbacks.
     */
    public String[] secretValues;
    /**
     * Built in onCreate through ServiceLocator; proceed and proceedWith need it set first.
     */
    public AdManager service;

    /**
     * Targets the app's package directly; if no activity handles the intent, startActivity throws
     * and the catch opens the store page instead.
     */
    public void openInstagram() {
        String profileLink = "https://www.instagram.com/" + userName + "/?utm_source=ig_profile_share&igshid=jzoxr82fqdlp";
        try {
            Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileLink));
            profileIntent.setPackage("com.instagram.android");
            startActivity(profileIntent);
        } catch (Exception e) {
            MediaShareUtils.openInstagramPlayStore(DVHttp.this);
        }
    }

    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dp_view);

        try {
            imageUrl = getIntent().getStringExtra("url");
            userName = getIntent().getStringExtra("name");
            // Both names come from the "name" extra; a missing extra gives null, and string
            // concatenation then yields "null.jpg".
            outputName = userName + ".jpg";
            fileName = userName;
            originalPath = imageUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            prefs = new AppPrefs(this);
            adType = prefs.getShowAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdSettings.addTestDevice(getResources().getString(R.string.add_test));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(toolbar.getTitle());
        // The toolbar's own title is hidden because the custom title view above already shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtName = (TextView) findViewById(R.id.txtUserName);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressLayout = findViewById(R.id.progressLayout);

        View shareButton = findViewById(R.id.imgShareFullScreen);
        View downloadButton = findViewById(R.id.ivDownload);
        View wallpaperButton = findViewById(R.id.ivWallpaper);
        View viewOnInstagramLayout = findViewById(R.id.layoutViewOnInstagram);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 shares the saved file; mode 1 confirms the download.
                handleAction(view, 0);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(view, 1);
            }
        });
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallpaper button opens the profile, the same as the view-on-profile row.
                openInstagram();
            }
        });
        viewOnInstagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });

        txtName.setText(userName);
        // The small picture is shown first, so something is on screen while the HD request runs.
        loadImage(imageUrl);
        // Then the HD picture: with the cached key, or with a key fetched first.
        secretValues = Secure.aux(3);
        service = ServiceLocator.getInstance(this).create(AdManager.class);
        // The cached key is used only when the stored code is 200 and the value is non-null;
        // otherwise a key is fetched before the HD request.
        if (prefs.getRegisterCode() == 200 && prefs.getRegisterValue() != null) {
            proceedWith(this, prefs.getRegisterValue());
        } else {
            AdLoader.fetchDownloadLink(this, secretValues, service, new ConditionalSaveCallback(this, true));
        }
    }

    /** The profile's info URL, rewritten to the media server as post links are. */
    private static String profileInfoUrl(DVHttp host) {
        return AdLoader.cleanText(Secure.Aux(1) + host.userName + Secure.Aux(9), Secure.aux(1));
    }

    /** Fetches the HD picture with a key. */
    public static void proceedWith(DVHttp host, String key) {
        // A server is picked at random on each call: nextInt(n) gives 0 to n-1, and an empty hosts
        // array makes it throw IllegalArgumentException.
        host.service.fetchMediaWithKey(profileInfoUrl(host), key, ServiceLocator.hosts[new Random().nextInt(ServiceLocator.hosts.length)])
                .enqueue(new KeyResponseCallback(host.secretValues, new MediaSaveCallback(host), host));
    }

    /** Fetches the HD picture without a key. */
    public static void proceed(DVHttp host) {
        // Same request as proceedWith without a key, answered through TokenResponseCallback and
        // DownloadCallback.
        host.service.fetchMedia(profileInfoUrl(host), ServiceLocator.hosts[new Random().nextInt(ServiceLocator.hosts.length)])
                .enqueue(new TokenResponseCallback(host.secretValues, new DownloadCallback(host), host));
    }

    /** Shows the picture at path; it is what share and download save from then on. */
    public void loadImage(String path) {
        // imageUrl is replaced before loading, so share and download use the new path even if this
        // load fails.
        imageUrl = path;
        PhotoView imageView = (PhotoView) findViewById(R.id.imgFullView);
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUrl);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its normal failure handling for the target
                // after the toast.
                MediaShareUtils.showRetryToast(DVHttp.this);
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        requestBuilder.into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For example, with the name "abc" it looks for "abc.jpg" in the pictures folder; a missing
     * folder or file starts a download of the current imageUrl instead.
     */
    private void handleAction(View v, int handleMode) {
        try {
            File storageDir = MediaShareUtils.getPicturesDir();
            if (!storageDir.exists()) {
                shareImage(v, imageUrl);
            } else {
                File imageFile = new File(storageDir + "/" + outputName);
                if (imageFile.exists()) {
                    if (handleMode == 0) {
                        MediaShareUtils.shareMedia(this, imageFile.getAbsolutePath(), true);
                    } else if (handleMode == 1) {
                        MediaShareUtils.showToast(this, getResources().getString(R.string.complete));
                        try {
                            // Ad order: interstitial first, then rewarded, then video; if none is
                            // loaded nothing is shown. This MyApplication is the one imported from
                            // the utility package.
                            if (adType != null && adType.equals("show")) {
                                if (MyApplication.getInstance().interstitialAdLoaded) {
                                    MyApplication.getInstance().showInterstitialAd();
                                } else {
                                    if (MyApplication.getInstance().rewardedAdLoaded) {
                                        MyApplication.getInstance().showRewardedAd(this);
                                    } else if (MyApplication.getInstance().videoAdLoaded) {
                                        MyApplication.getInstance().showVideoAd(this);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    shareImage(v, imageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above ends with the retry toast.
            MediaShareUtils.showRetryToast(this);
        }
    }

    public void shareImage(View view, String imageUrl) {
        // The download dialog shows the percent and a Cancel button; the handler shares or
        // confirms once the file is saved in the pictures folder.
        View dialogView = getLayoutInflater().inflate(R.layout.download_dialog, null);
        // One holder is given to both the task and the result handler, so both work on the same
        // dialog.
        DialogHolder dialog = new DialogHolder();
        dialog.dialogBuilder = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false);
        DownloadParams params = new DownloadParams(this, MediaShareUtils.getPicturesDir(), dialog,
                (AppCompatTextView) dialogView.findViewById(R.id.tvDownloading), (AppCompatTextView) dialogView.findViewById(R.id.btnCancel),
                new DownloadResultHandler(this, adType, view, dialog));
        // Saves the given imageUrl into the pictures folder as outputName, the name that
        // handleAction checks first.
        new DownloadTask(params, imageUrl, outputName).execute();
    }
}

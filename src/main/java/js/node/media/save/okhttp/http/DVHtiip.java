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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdSettings;
import com.github.chrisbanes.photoview.PhotoView;
import com.unity3d.ads.UnityAds;

import java.io.File;

import app.core.shared.common.base.service.ShareHelper;
import app.core.shared.common.base.config.AdConfig;

import js.node.media.save.okhttp.adapter.AppUtils;
import js.node.media.save.okhttp.adapter.MyApplication;

/**
 * Full-size view of one profile image, with actions to share, download and open the profile.
 */
public class DVHtiip extends AppCompatActivity {

    private String userName;
    private String imageUrl;
    private String imageFileName;
    String adType;
    protected AdConfig adConfig;

    public void openInstagram() {
        // A null userName becomes the text "null" in the link.
        String profileLink = "https://www.instagram.com/" + userName + "/?utm_source=ig_profile_share&igshid=jzoxr82fqdlp";
        try {
            Intent likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse(profileLink));
            // The intent is limited to the named package. If that app is missing, startActivity
            // throws and the fallback is opened.
            likeIng.setPackage("com.instagram.android");
            startActivity(likeIng);
        } catch (Exception e) {
            AppUtils.openInstagramFallback(this);
        }
    }

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dp_view);

        try {
            imageUrl = getIntent().getStringExtra("url");
            userName = getIntent().getStringExtra("name");
            // A null name gives the file name "null.jpg".
            imageFileName = userName + ".jpg";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adConfig = new AdConfig(getApplicationContext());
            adType = adConfig.getAdType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdSettings.addTestDevice(getResources().getString(R.string.add_test));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(toolbar.getTitle());
        getSupportActionBar().e(false);
        getSupportActionBar().d(true);

        TextView txtName = (TextView) findViewById(R.id.txtUserName);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        View imgShareDP = findViewById(R.id.imgShareFullScreen);
        View imgDownloadDP = findViewById(R.id.ivDownload);
        View imgLikeon = findViewById(R.id.ivWallpaper);
        View imgLikeon1 = findViewById(R.id.layoutViewOnInstagram);

        imgShareDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(view, 0);
            }
        });
        imgDownloadDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(view, 1);
            }
        });
        imgLikeon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });
        imgLikeon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });

        txtName.setText(userName);
        PhotoView imageView = (PhotoView) findViewById(R.id.imgFullView);

        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUrl);
        // Both callbacks return false, so Glide still handles the failure or the result itself and
        // the image reaches the view.
        requestBuilder.b(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AppUtils.showError(DVHtiip.this);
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
     * Mode 0 means share and mode 1 means download. If the image file is already saved, share
     * opens it and download only confirms. Otherwise both go through shareImage.
     */
    private void handleAction(View v, int handleMode) {
        try {
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/" + this.getString(R.string.app_name));
            if (!storageDir.exists()) {
                shareImage(v, imageUrl);
            } else {
                File imageFile = new File(storageDir + "/" + imageFileName);
                if (imageFile.exists()) {
                    if (handleMode == 0) {
                        AppUtils.openFile(this, imageFile, true);
                    } else if (handleMode == 1) {
                        AppUtils.showToast(this, getResources().getString(R.string.complete));
                        try {
                            // An ad is shown only when the config says "show". The tap ad is tried
                            // first, and Unity is used only if the tap ad is not loaded.
                            if (adType != null && adType.equals("show")) {
                                // getInstance is null before the application's onCreate. Any
                                // resulting exception is caught below.
                                if (MyApplication.getInstance().tapAdLoaded) {
                                    MyApplication.getInstance().showTapAd();
                                } else {
                                    if ((UnityAds.isReady("video") || UnityAds.isReady("rewardedVideo"))) {
                                        UnityAds.show(this);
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
            AppUtils.showError(this);
        }
    }

    public void shareImage(View view, String imageUrl) {
        ShareHelper.share(DVHtiip.this, view, imageFileName, imageUrl, adType);
    }
}

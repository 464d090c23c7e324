/*
 * Main screen activity. onCreate reads the launch and session counters from AppPrefs and wires the
 * toolbar, cards, layouts and switch to this activity as listener. It also starts the ad loads,
 * Firebase Remote Config, a config request, the update check and an optional native ad. The switch
 * drives ClipboardSaveService through startInstaService and stopInstaService, and storage
 * permission request code 101 routes results back to the same pair, while code 102 gates the card
 * screens. saveSettings and showUpdateDialog share the version, versionText, adMode and
 * packageLink fields, and showInterstitialAd picks whichever MyApplication ad kind is ready.
 */
package js.node.media.save.okhttp.http;

import android.content.pm.PackageManager;
import android.Manifest;
import android.view.Window;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import remote.AdManager;
import remote.ServiceLocator;

import base.BaseActivity;

import com.google.android.gms.tasks.Tasks;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.SetSettingsTask;

import com.google.firebase.FirebaseApp;

import app.ui.AdResultCallback;
import app.ui.DelayedLaunchRunnable;
import app.ui.RemoteConfigLoader;
import app.ui.NativeAdShowListener;
import app.ui.RateClickListener;
import app.ui.RemindListener;
import app.ui.ShowLoadingRunnable;

import app.download.StoragePermissionHelper;

import app.media.util.AppPrefs;
import app.media.util.ConfigPrefs;
import app.media.util.UpdateDialog;
import app.media.util.MediaShareUtils;

import java.util.Objects;

import js.node.media.save.okhttp.utility.MyApplication;

import app.media.AppFlags;
import app.media.ConfigCallback;
import app.media.AdLoader;

import transport.download.ClipboardSaveService;

/**
 * Serves as the checked-change listener for the service switch and the click listener for every
 * card and layout registered in onCreate, so onClick must dispatch on the view id.
 */
public class HHttp extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Holds the rate value from AppPrefs.getRate(); together with sessionCount it decides in
     * onCreate whether DelayedLaunchRunnable is scheduled.
     */
    public int launchCount = 0;
    /**
     * Mirrors the stored "count" value, which onCreate cycles: a stored 2 becomes 3, 3 becomes 4,
     * and 4 becomes 5 and is immediately reset to 1.
     */
    public int sessionCount = 0;
    /**
     * Shared by the switch flow and the card2 flow; both check isShowing before building a new
     * one, so two loading dialogs are never stacked from these paths.
     */
    public AlertDialog loadingDialog;
    public SwitchCompat serviceSwitch;
    public LinearLayout settingLayout;
    public LinearLayout instagramLayout;
    public LinearLayout viewSavedLayout;
    /**
     * Set by saveSettings from versionText or the stored version, with 18 as the floor;
     * showUpdateDialog acts only when it is above 18.
     */
    public int version;
    public String packageLink;
    /**
     * showInterstitialAd shows nothing unless this equals "show"; saveSettings turns an empty
     * value back into "show".
     */
    public String adMode = "show";
    public AppPrefs prefs;
    public ConfigPrefs configPrefs;
    public Dialog updateDialog;
    /**
     * The only Handler whose pending callbacks onDestroy removes; the other delayed posts in
     * onCreate use their own new Handler instances.
     */
    public Handler handler;
    public NativeAd nativeAd;
    /**
     * Computed by showUpdateDialog from the force setting and applied to the update dialog when it
     * is first built.
     */
    public boolean dialogCancelable = true;
    public String versionText;

    public AdManager adHelper;
    public FirebaseRemoteConfig remoteConfig;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // finish() does not stop onCreate. The rest of this method still runs when
        // signatureMismatch is set; only the visible transition is suppressed.
        if (AppFlags.signatureMismatch) {
            finish();
            overridePendingTransition(0, 0);
        }
        // Requests a rewarded Unity ad; the listener passed here ignores both the loaded and
        // failed outcomes.
        UnityAds.load("rewardedVideo", this.unityAdsListener);
        this.handler = new Handler();
        try {
            // Both preference wrappers are built here, before anything reads the counters or
            // config values from them.
            this.prefs = new AppPrefs(this);
            this.configPrefs = new ConfigPrefs(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.launchCount = this.prefs.getRate();
            this.sessionCount = this.prefs.prefs.getInt("count", 0);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Must exist before the config request, UpdateDialog and AdLoader below, which all take it
        // as their network helper.
        this.adHelper = ServiceLocator.getInstance(this).create(AdManager.class);
        try {
            // Listens for the "stopservice" action so an outside stop unchecks the switch;
            // onDestroy unregisters it.
            registerReceiver(this.stopServiceReceiver, new IntentFilter("stopservice"));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        this.serviceSwitch = (SwitchCompat) findViewById(R.id.switchInstaService);
        this.settingLayout = (LinearLayout) findViewById(R.id.ivSetting);
        this.viewSavedLayout = (LinearLayout) findViewById(R.id.ivViewSaved);
        this.instagramLayout = (LinearLayout) findViewById(R.id.ivOpenInstagram);
        // card2 and card3, like card4 and the three layouts below, are handled by this activity's
        // onClick.
        findViewById(R.id.card2).setOnClickListener(this);
        findViewById(R.id.card3).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Card1 is hidden on API 30 and above.
            findViewById(R.id.card1).setVisibility(View.GONE);
        }
        // The snackbar is anchored to the switch view, which is already bound at this point.
        if (!MediaShareUtils.isNetworkConnected(this)) {
            MediaShareUtils.showConnectionSnackbar(this.serviceSwitch);
        }
        this.serviceSwitch.setOnCheckedChangeListener(this);
        this.settingLayout.setOnClickListener(this);
        this.viewSavedLayout.setOnClickListener(this);
        this.instagramLayout.setOnClickListener(this);
        findViewById(R.id.card4).setOnClickListener(this);
        // After five seconds, syncs the "on" flag with the RateDo config. If RateDo is "on" and
        // the flag is false, the rate is reset to 0 and the flag set. If RateDo is "off", the flag
        // is cleared. If both are already on, nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!HHttp.this.prefs.prefs.getBoolean("on", false) && HHttp.this.configPrefs.prefs.getString("RateDo", "off").equals("on")) {
                    HHttp.this.prefs.setRate(0);
                    HHttp.this.prefs.prefs.edit().putBoolean("on", true).apply();
                } else if (HHttp.this.configPrefs.prefs.getString("RateDo", "off").equals("off")) {
                    HHttp.this.prefs.prefs.edit().putBoolean("on", false).apply();
                }
            }
        }, 5000L);
        try {
            // First-run path: a stored count of 1 with a rate of 0 schedules DelayedLaunchRunnable
            // after 1.5 seconds and stores 2. Only the stored value changes; the field stays 1.
            if (this.sessionCount == 1 && this.launchCount == 0) {
                new Handler().postDelayed(new DelayedLaunchRunnable(this), 1500);
                this.prefs.setCount(2);
            } else {
                // Any other case advances the cycle; reaching 5 writes 1 so the next launch can
                // match the first branch again, provided the rate is still 0.
                this.sessionCount++;
                this.prefs.setCount(this.sessionCount);
                if (this.sessionCount == 5) {
                    this.sessionCount = 1;
                    this.prefs.setCount(1);
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            MyApplication application = MyApplication.getInstance();
            Objects.requireNonNull(application);
            try {
                // Replaces the application's interstitial with a fresh one for the video_tap_indi
                // id. It is configured before loading so the listener setup applies to this load.
                application.interstitialAd = new InterstitialAd(application.getApplicationContext(), application.getResources().getString(R.string.video_tap_indi));
                application.configureInterstitialAd();
                application.loadInterstitialAd();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        try {
            // initializeApp must run before getInstance, and checkNotDeleted guards the component
            // lookup that follows.
            FirebaseApp.initializeApp(this);
            FirebaseApp firebaseApp = FirebaseApp.getInstance();
            firebaseApp.checkNotDeleted();
            this.remoteConfig = ((RemoteConfigComponent) firebaseApp.components.get(RemoteConfigComponent.class)).getDefault();
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            // Limits fetches to at most one per 3600 seconds, which is one hour.
            builder.minimumFetchInSeconds = 3600;
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings(builder, null);
            // The settings are applied on Remote Config's own executor. The defaults come from the
            // XML resource, and RemoteConfigLoader is posted with zero delay so it runs after
            // onCreate returns.
            Tasks.call(this.remoteConfig.executor, new SetSettingsTask(this.remoteConfig, settings, 0));
            this.remoteConfig.setDefaults(R.xml.remote_config_defaults);
            new Handler().postDelayed(new RemoteConfigLoader(this), 0);
        } catch (Exception e7) {
            e7.printStackTrace();
        }
        try {
            // The request path comes from Secure with argument 3; ConfigCallback handles the
            // response and writes into prefs.
            this.adHelper.request(Secure.getRequestPath(3)).enqueue(new ConfigCallback(this, this.prefs));
        } catch (Exception e8) {
            e8.printStackTrace();
        }
        try {
            new UpdateDialog(this, this.prefs, this.configPrefs, this.adHelper).fetchAndShow();
        } catch (Exception e9) {
            e9.printStackTrace();
        }
        // The native ad loads only when showNative is "false", which includes the case where the
        // key was never stored.
        if (this.configPrefs.prefs.getString("showNative", "false").equals("false")) {
            this.nativeAd = new NativeAd(this, getResources().getString(R.string.custom_nativ));

            NativeAdBase.NativeLoadAdConfig adConfig = this.nativeAd.buildLoadAdConfig().withAdListener(new NativeAdShowListener(this)).build();

            this.nativeAd.loadAd(adConfig);
        }

        // Fetches the download link when the register code is 0, or 404 with no stored value. A
        // code of 404 with a stored value, or 200, skips the fetch.
        if (this.prefs.getRegisterCode().intValue() == 0 || (this.prefs.getRegisterCode().intValue() == 404 && this.prefs.getRegisterValue() == null)) {
            AdLoader.fetchDownloadLink(this, Secure.getConfigKey(3), this.adHelper, new AdResultCallback(this));
        }
    }

    /**
     * Derives version: with no versionText, a stored version above 18 is used and the update
     * dialog is shown, otherwise 18 is used. Text "21" parses to 21 with no dialog call. A parse
     * failure is caught, and adMode, packageLink and both writes are skipped.
     */
    public void saveSettings() {
        String mode = this.adMode;
        try {
            if (this.versionText == null || this.versionText.equals("")) {
                if (this.prefs.getVersion() > 18) {
                    this.version = this.prefs.getVersion();
                    showUpdateDialog();
                } else {
                    this.version = 18;
                }
            } else {
                this.version = Integer.parseInt(this.versionText);
            }
            if (this.adMode.equals("")) {
                mode = "show";
            }
            this.adMode = mode;
            // Falls back to this app's own package name; onClick passes the value to AHttp as the
            // "link" extra.
            if (this.packageLink == null || this.packageLink.equals("")) {
                this.packageLink = getPackageName();
            }
            // Persists the resolved mode and version under "showad" and "version".
            this.prefs.prefs.edit().putString("showad", this.adMode).apply();
            this.prefs.prefs.edit().putInt("version", this.version).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the service as not running first, then delivers a start intent carrying the stop extra
     * keyed by the R.string.stop text. Unlike the start path, it leaves the switch state alone.
     */
    public final void stopInstaService() {
        try {
            this.prefs.setServiceRunning(false);
            Intent intent = new Intent(this, ClipboardSaveService.class);
            intent.putExtra(getResources().getString(R.string.stop), true);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists running=true, starts ClipboardSaveService and checks the switch, so the switch
     * matches when the start comes from a permission result rather than a toggle.
     */
    public final void startInstaService() {
        try {
            this.prefs.setServiceRunning(true);
            startService(new Intent(this, ClipboardSaveService.class));
            this.serviceSwitch.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog() {
        // Shows only for a version above 18 while disApp is "false". The message is the "update"
        // config text, or the update_opt resource when that text is absent or reading it throws.
        if (this.version > 18 && this.configPrefs.prefs.getString("disApp", "false").equals("false")) {
            String string;
            try {
                if (this.configPrefs.prefs.getString("update", null) != null) {
                    string = this.configPrefs.prefs.getString("update", null);
                } else {
                    string = getResources().getString(R.string.update_opt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                string = getResources().getString(R.string.update_opt);
            }
            try {
                // Cancelable unless the force value is exactly "false"; a null force or any other
                // value keeps it cancelable.
                this.dialogCancelable = this.configPrefs.getForce() == null || !this.configPrefs.getForce().equals("false");
            } catch (Exception e2) {
                e2.printStackTrace();
                this.dialogCancelable = true;
            }
            try {
                // The dialog is built once and reused. A later call only re-shows it, so its text
                // and cancelability stay those of the first build.
                if (this.updateDialog == null || !this.updateDialog.isShowing()) {
                    if (this.updateDialog != null) {
                        this.updateDialog.show();
                    } else if (!isFinishing()) {
                        this.updateDialog = new Dialog(this);
                        this.updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        this.updateDialog.setCancelable(this.dialogCancelable);
                        this.updateDialog.setContentView(R.layout.update_dialog);
                        ((TextView) this.updateDialog.findViewById(R.id.title_desc)).setText(string);
                        if (!this.dialogCancelable) {
                            // Hidden with INVISIBLE rather than GONE, so the cancel button
                            // still takes up its layout space.
                            this.updateDialog.findViewById(R.id.rlCancel).setVisibility(View.INVISIBLE);
                        }
                        // Rate goes to RateClickListener and the cancel button to RemindListener,
                        // both bound to this activity.
                        this.updateDialog.findViewById(R.id.rlRate).setOnClickListener(new RateClickListener(this));
                        this.updateDialog.findViewById(R.id.rlCancel).setOnClickListener(new RemindListener(this));
                        if (!isFinishing()) {
                            try {
                                this.updateDialog.show();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 101 comes from the switch flow. The permission is re-checked on return to start
        // or stop the service; other codes only go to super.
        if (requestCode == 101) {
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startInstaService();
                } else {
                    stopInstaService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Replaces the default back behaviour: super is never called, and only the YES button finishes
     * the activity.
     */
    public void onBackPressed() {
        try {
            if (!isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
                // Not cancelable, so back or outside taps do not close the exit dialog; only YES or
                // NO does.
                builder.setCancelable(false);
                builder.setMessage("Are you sure want to exit this App ?");
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        HHttp.this.finish();
                    }
                };
                builder.setPositiveButton("YES", exitListener);
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                };
                builder.setNegativeButton("NO", cancelListener);
                if (!isFinishing()) {
                    try {
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unchecking stops the service. Checking first asks the helper for storage permission under
     * code 101, and when that returns false the switch is turned back off; the 101 result handlers
     * can start the service later.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            if (!isChecked) {
                stopInstaService();
            } else if (StoragePermissionHelper.requestStoragePermission(this, 101, this.prefs)) {
                if (MediaShareUtils.isNetworkConnected(this)) {
                    startInstaService();
                    if (!isFinishing()) {
                        try {
                            // If a loading dialog is already showing, the method returns here, so
                            // no dismiss-and-ad callback is posted for this toggle.
                            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                                return;
                            }
                            View loadingView = LayoutInflater.from(this).inflate(R.layout.dg_layout, null);
                            this.loadingDialog = new AlertDialog.Builder(this).create();
                            this.loadingDialog.setView(loadingView);
                            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            this.loadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After 700 ms the loading dialog is dismissed and an ad is attempted; the ad
                    // is also attempted if the dismiss throws.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!HHttp.this.isFinishing()) {
                                    if (HHttp.this.loadingDialog != null && HHttp.this.loadingDialog.isShowing()) {
                                        HHttp.this.loadingDialog.dismiss();
                                    }
                                }
                                HHttp.showInterstitialAd(HHttp.this);
                            } catch (Exception e) {
                                HHttp.showInterstitialAd(HHttp.this);
                                e.printStackTrace();
                            }
                        }
                    }, 700L);
                } else {
                    // Without a network the switch is reset, and that change fires this listener
                    // again with false, which runs stopInstaService.
                    this.serviceSwitch.setChecked(false);
                    MediaShareUtils.showConnectionSnackbar(this.serviceSwitch);
                }
            }
            else {
                // Unchecking here also re-enters this method with false, so the not-running state
                // is persisted.
                this.serviceSwitch.setChecked(false);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }



    /**
     * All card screens use permission code 102, which onRequestPermissionsResult does not act on,
     * so after granting the user has to tap again.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.card2) {
            if (MediaShareUtils.isNetworkConnected(this)) {
                if (StoragePermissionHelper.requestStoragePermission(this, 102, this.prefs)) {
                    try {
                        if (!isFinishing()) {
                            try {
                                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                                    return;
                                }
                                View loadingView = LayoutInflater.from(this).inflate(R.layout.dg_layout, null);
                                this.loadingDialog = new AlertDialog.Builder(this).create();
                                this.loadingDialog.setView(loadingView);
                                // Not cancelable, so it stays up until ShowLoadingRunnable runs a
                                // second later.
                                this.loadingDialog.setCancelable(false);
                                this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                this.loadingDialog.show();
                            } catch (Exception loadEx) {
                                loadEx.printStackTrace();
                            }
                            // Posted on the handler field, so onDestroy removes it if the activity
                            // goes away first.
                            this.handler.postDelayed(new ShowLoadingRunnable(this), 1000L);
                        }
                    } catch (Exception e) {
                        // If any step throws, any showing dialog is dismissed and CHttp opens
                        // directly, without waiting for the runnable.
                        try {
                            if (!isFinishing() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
                                this.loadingDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        startActivity(new Intent(this, CHttp.class));
                        e.printStackTrace();
                    }
                }
            } else {
                MediaShareUtils.showConnectionSnackbar(this.serviceSwitch);
            }
        } else if (id == R.id.card3) {
            if (MediaShareUtils.isNetworkConnected(this)) {
                if (StoragePermissionHelper.requestStoragePermission(this, 102, this.prefs)) {
                    startActivity(new Intent(this, DHPHttp.class));
                }
            } else {
                MediaShareUtils.showConnectionSnackbar(this.serviceSwitch);
            }
        } else if (id == R.id.card4) {
            // Unlike card2 and card3, this card opens STHttp without a network check.
            if (StoragePermissionHelper.requestStoragePermission(this, 102, this.prefs)) {
                startActivity(new Intent(this, STHttp.class));
            }
        } else if (id == R.id.ivSetting) {
            try {
                Intent intent = new Intent(this, AHttp.class);
                intent.putExtra("link", this.packageLink);
                startActivity(intent);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else if (id == R.id.ivOpenInstagram) {
            try {
                MediaShareUtils.openInstagram(this);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        } else {
            try {
                if (id == R.id.ivViewSaved && StoragePermissionHelper.requestStoragePermission(this, 102, this.prefs)) {
                    try {
                        startActivity(new Intent(this, DHttp.class));
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu; its "use" item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        // Cleanup order: loading dialog, the handler field's callbacks, the stop receiver, then
        // the native ad, which is unregistered from its view before being destroyed and cleared.
        super.onDestroy();
        try {
            if (!isFinishing() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            unregisterReceiver(this.stopServiceReceiver);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            if (this.nativeAd != null) {
                this.nativeAd.unregisterView();
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The "use" item shares the app; every item still goes on to super.
        if (menuItem.getItemId() == R.id.use) {
            MediaShareUtils.shareApp(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Reads the current permission state rather than grantResults, and acts only for code
            // 101.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 101) {
                    startInstaService();
                }
            } else if (requestCode == 101) {
                stopInstaService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and takes the activity, so delayed runnables can call it. Priority is rewarded, then
     * video, then splash. Each kind is chosen when its loaded or its failed flag is set, so a
     * failed kind still has its show method called.
     */
    public static void showInterstitialAd(HHttp mainActivity) {
        if (mainActivity.adMode != null && mainActivity.adMode.equals("show")) {

            if (MyApplication.getInstance().rewardedAdLoaded || MyApplication.getInstance().rewardedAdFailed) {
                MyApplication.getInstance().showRewardedAd(mainActivity);
            } else if (MyApplication.getInstance().videoAdLoaded || MyApplication.getInstance().videoAdFailed) {
                MyApplication.getInstance().showVideoAd(mainActivity);
            } else if (MyApplication.getInstance().splashAdLoaded || MyApplication.getInstance().splashAdFailed) {
                MyApplication application = MyApplication.getInstance();
                Objects.requireNonNull(application);
                try {
                    InterstitialAd ad = application.splashAd;
                    // A loaded splash ad is shown. A failed one is reloaded only after more than
                    // 30 whole seconds since splashErrorTime: 45000 ms gives 45 and reloads, while
                    // 30999 ms gives 30 and does nothing.
                    if (ad != null && ad.isAdLoaded()) {
                        // If the ad has been invalidated or show() throws, a fresh splash
                        // interstitial is created from the splash_show id and loading starts
                        // again, so a later call has an ad to show.
                        try {
                            if (application.splashAd.isAdInvalidated()) {
                                throw new IllegalStateException("splash ad invalidated");
                            }
                            application.splashAd.show();
                        } catch (Exception e) {
                            application.splashAd = new InterstitialAd(application.getApplicationContext(),
                                    application.getResources().getString(R.string.splash_show));
                            application.configureSplashAd();
                            application.loadSplashAd();
                        }
                    } else if (application.splashAd != null && application.splashAdFailed
                            && (System.currentTimeMillis() - application.splashErrorTime) / 1000L > 30L) {
                        // A load that has been pending for more than 30 seconds is restarted.
                        application.splashAdFailed = false;
                        application.loadSplashAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        // Unchecking the switch fires onCheckedChanged with false, which runs stopInstaService
        // when the switch had been checked.
        public void onReceive(Context context, Intent intent) {
            HHttp.this.serviceSwitch.setChecked(false);
        }
    };
    /**
     * Both callbacks are empty, so a Unity load result changes nothing in this activity.
     */
    public final IUnityAdsLoadListener unityAdsListener = new IUnityAdsLoadListener() {
        public void onUnityAdsAdLoaded(String str) {
        }

        public void onUnityAdsFailedToLoad(String str, UnityAds.UnityAdsLoadError unityAdsLoadError, String str2) {
        }
    };
}

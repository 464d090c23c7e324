/*
 * Robolectric checks for app start-up and the shared helpers. They cover the application object
 * created from the manifest, the about screen's logo link, the privacy WebView and its error
 * handling, the save-folder layout, the network check and the storage-permission flow. Each test
 * builds what it needs on its own. The permission test runs its branches in order on one activity,
 * because each step depends on the prompts already shown and on the rationale flag set before it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.download.StoragePermissionHelper;
import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import base.BaseActivity;
import js.node.media.save.okhttp.http.AHttp;
import js.node.media.save.okhttp.http.PHttp;
import js.node.media.save.okhttp.utility.MyApplication;

/** The start, the about and privacy screens, and the helpers every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationFromManifestAsksSplashAdToLoad() {
        // Robolectric creates the manifest's application class before the test, so the singleton
        // must equal it and the splash ad must have been asked to load exactly once.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.getInstance());
        assertEquals(1, app.splashAd.loadRequests);
        // Unity finished initializing, so showing an ad does not initialize it again.
        assertFalse(app.unityNeedsInit);
    }

    /**
     * Builds the about screen with an optional "link" extra, taps the logo and returns the intent
     * that tap started, or null if it started none.
     */
    private Intent logoTap(String link) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AHttp.class);
        if (link != null) {
            start.putExtra("link", link);
        }
        AHttp about = Robolectric.buildActivity(AHttp.class, start).setup().get();
        about.findViewById(R.id.img).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutLogoOpensStorePageOfLinkOrOfTheApp() {
        // A package name in the extra becomes its store link; null and empty both fall back to the
        // app's own package.
        assertEquals("market://details?id=com.other.app", logoTap("com.other.app").getDataString());
        assertEquals("market://details?id=com.avalon.quicksave", logoTap(null).getDataString());
        assertEquals("market://details?id=com.avalon.quicksave", logoTap("").getDataString());
    }

    @Test
    public void privacyPageLoadsSecureUrl() {
        PHttp privacy = Robolectric.buildActivity(PHttp.class).setup().get();
        // Advances 100 ms of main-looper time so that delayed loading work runs before the last
        // loaded URL is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        WebView webView = privacy.findViewById(R.id.webView);
        // The expected value comes from the Secure helper rather than a literal, so the test
        // follows whatever that helper returns.
        assertEquals(Secure.Aux(5), shadowOf(webView).getLastLoadedUrl());
        // A failing image or script on the page leaves the page shown; a failing page opens the
        // external viewer.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // request(false) marks a sub-resource; neither the HTTP error nor the generic error,
        // passed with a null error object, may start an activity.
        client.onReceivedHttpError(webView, request(false), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client.onReceivedError(webView, request(false), null);
        assertEquals(null, shadowOf(privacy).getNextStartedActivity());
        // An HTTP error on the main frame starts a view intent for the same URL.
        client.onReceivedHttpError(webView, request(true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(Secure.Aux(5), shadowOf(privacy).getNextStartedActivity().getDataString());
    }

    /**
     * A minimal WebResourceRequest whose URL is null and whose only varying answer is
     * isForMainFrame, so the error-handling checks above turn on that flag alone.
     */
    private static WebResourceRequest request(boolean page) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() {
                return null;
            }

            public boolean isForMainFrame() {
                return page;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    @Test
    public void saveFoldersLieUnderDownloadsAndExist() {
        // Expected paths are built from the platform's public Downloads folder rather than from a
        // fixed string.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(downloads, "Fast Save/Pictures"), MediaShareUtils.getPicturesDir());
        assertEquals(new File(downloads, "Fast Save/Movies"), MediaShareUtils.getMoviesDir());
        assertEquals(new File(downloads, "Fast Save/.Temp"), MediaShareUtils.getTempDir());
        assertEquals(new File(downloads, "Fast Save/Status Saver"), MediaShareUtils.getSaveDir());
        // Only the status-saver folder is checked to exist on disk.
        assertTrue(MediaShareUtils.getSaveDir().isDirectory());
    }

    @Test
    public void networkCheck() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context gives false rather than an exception.
        assertFalse(MediaShareUtils.isNetworkConnected(null));
        // Robolectric's default active network is connected, so this holds without any setup.
        assertTrue(MediaShareUtils.isNetworkConnected(context));
        // A Wi-Fi network reported as disconnected counts as offline, and so does having no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(MediaShareUtils.isNetworkConnected(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MediaShareUtils.isNetworkConnected(context));
    }

    @Test
    public void storagePermissionBranches() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppPrefs prefs = new AppPrefs(activity);
        // First request: the system prompt, no dialog.
        assertFalse(StoragePermissionHelper.requestStoragePermission(activity, 101, prefs));
        // False means not granted yet, and the system request carries the caller's code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        // Pops any queued start-for-result intent, so the check after the settings button reads
        // only the settings intent.
        shadowOf(activity).getNextStartedActivityForResult();
        // Asked before, no rationale due: the dialog that leads to the app's settings.
        assertFalse(StoragePermissionHelper.requestStoragePermission(activity, 101, prefs));
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(settings);
        // The positive button starts the application-details settings screen for a result.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A rationale due: Grant asks the system again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, a dialog is shown first; confirming it asks the system again, now
        // with code 102.
        assertFalse(StoragePermissionHelper.requestStoragePermission(activity, 102, prefs));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granted: true at once.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(StoragePermissionHelper.requestStoragePermission(activity, 101, prefs));
    }
}

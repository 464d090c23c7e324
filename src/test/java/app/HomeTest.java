/*
 * Robolectric tests of HHttp. They cover: its place as the launcher entry, what it fetches and
 * stores at start, where each card leads, how its switch drives ClipboardSaveService, when the
 * update, exit and rate dialogs appear, and how the session count wraps. Storage write permission
 * is granted before each test, and the local test server answers the start-up requests. The
 * helpers use the screen kept in home by start. Tests that seed AppPrefs do so before start, so
 * onCreate reads the seeded values.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.avalon.quicksave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.media.ConfigCallback;
import app.media.util.AppPrefs;
import js.node.media.save.okhttp.http.AHttp;
import js.node.media.save.okhttp.http.CHttp;
import js.node.media.save.okhttp.http.DHPHttp;
import js.node.media.save.okhttp.http.DHttp;
import js.node.media.save.okhttp.http.HHttp;
import js.node.media.save.okhttp.http.STHttp;
import retrofit2.Response;
import stub.StubServer;
import transport.download.ClipboardSaveService;

/** HHttp, the launcher: its cards, the service switch, and what starts with it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HHttp home;

    @Before
    public void setUp() throws Exception {
        StubServer.startOnce();
        // Granted before any screen starts, so every test runs as if the user had allowed storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private HHttp start() {
        home = Robolectric.buildActivity(HHttp.class).setup().get();
        return home;
    }

    /**
     * Clicks the view, lets one second of main-looper time pass for delayed work, and returns the
     * class name of the next started activity. If nothing was started, getComponent is called on
     * null and the test fails.
     */
    private String opened(int view) {
        home.findViewById(view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsHomeAndAtStartStoresTheServersAppListAndFlags() throws Exception {
        // The launcher query, limited to this package, must resolve first to HHttp.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.avalon.quicksave");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(HHttp.class.getName(), launchers.get(0).activityInfo.name);
        start();
        AppPrefs prefs = new AppPrefs(home);
        // The start-up replies arrive asynchronously, so the test waits until the app list and the
        // native flag are stored and the stored key code is 200.
        Waits.until(() -> prefs.getAppJson() != null && prefs.getShowNative() != null && prefs.getRegisterCode() == 200);
        assertTrue(prefs.getAppJson().contains("Photo Tools"));
        assertEquals("fallback-key", prefs.getShowNative());
        assertEquals("stub-session-key", prefs.getRegisterValue());
        assertEquals("Welcome", home.configPrefs.prefs.getString("dgTitle", null));
    }

    @Test
    public void eachCardOpensItsScreen() {
        start();
        assertEquals(CHttp.class.getName(), opened(R.id.card2));
        assertEquals(DHPHttp.class.getName(), opened(R.id.card3));
        assertEquals(STHttp.class.getName(), opened(R.id.card4));
        assertEquals(DHttp.class.getName(), opened(R.id.ivViewSaved));
        // packageLink is set directly, so the settings tap has a known value to pass as the link
        // extra.
        home.packageLink = "com.avalon.quicksave";
        home.findViewById(R.id.ivSetting).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AHttp.class.getName(), about.getComponent().getClassName());
        assertEquals("com.avalon.quicksave", about.getStringExtra("link"));
    }

    @Test
    public void switchStartsAndStopsTheClipboardService() {
        start();
        SwitchCompat serviceSwitch = home.findViewById(R.id.switchInstaService);
        serviceSwitch.setChecked(true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardSaveService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("stop", false));
        assertTrue(new AppPrefs(home).prefs.getBoolean("is_service_running", false));
        serviceSwitch.setChecked(false);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("stop", false));
        assertFalse(new AppPrefs(home).prefs.getBoolean("is_service_running", true));
    }

    @Test
    public void updateDialogOnlyAboveVersion18() {
        start();
        // With 18 no dialog is created, and with 19 one shows, so the threshold lies between them.
        // Each value is saved before the dialog check.
        home.versionText = "18";
        home.saveSettings();
        home.showUpdateDialog();
        assertEquals(null, home.updateDialog);
        home.versionText = "19";
        home.saveSettings();
        home.showUpdateDialog();
        assertTrue(home.updateDialog.isShowing());
    }

    @Test
    public void appListReplyIsStoredAndANonArrayClearsIt() {
        start();
        AppPrefs prefs = new AppPrefs(home);
        // ConfigCallback is driven by hand with a null Call and a success Response. The apps array
        // of the entry whose app field is quicksave is stored as text.
        new ConfigCallback(home, prefs).onResponse(null, Response.success("[{\"app\":\"quicksave\",\"apps\":[{\"display\":\"show\"}]}]"));
        assertEquals("[{\"display\":\"show\"}]", prefs.getAppJson());
        // An entry of another kind, without the app field, leaves what an earlier entry stored.
        new ConfigCallback(home, prefs).onResponse(null, Response.success("[{\"app\":\"quicksave\",\"apps\":[{\"display\":\"show\"}]},{\"name\":\"other\"}]"));
        assertEquals("[{\"display\":\"show\"}]", prefs.getAppJson());
        // A reply that is not a JSON array clears the stored list to null.
        new ConfigCallback(home, prefs).onResponse(null, Response.success("{\"not\":\"an array\"}"));
        assertEquals(null, prefs.getAppJson());
    }

    @Test
    public void backAsksAndYesFinishes() {
        start();
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(exit);
        // Pressing the positive button and idling the looper must leave the activity finishing.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstRunRateDialogRatesThroughAppPrefs() throws Exception {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // A stored count of 1 is set before start so that onCreate reads it.
        prefs.setCount(1);
        start();
        // The server's flags allow the rate dialog; it comes 1.5 s after the start.
        Waits.until(() -> "false".equals(home.configPrefs.getRateApp()));
        // Two seconds of looper time cover the 1.5 s delay before the dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        android.app.Dialog rate = null;
        // The rate dialog is picked out from the shown dialogs by its rating bar; if several
        // match, the last one wins.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.ratingBar) != null) {
                rate = shown;
            }
        }
        ((android.widget.RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.findViewById(R.id.rlRate).performClick();
        assertEquals("market://details?id=com.avalon.quicksave", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(1, prefs.getRate());
        assertFalse(rate.isShowing());
    }

    @Test
    public void sessionCountWrapsFromFiveToOne() {
        // With 4 stored, this start would make it 5, which wraps, so both the stored count and the
        // field read 1.
        new AppPrefs(RuntimeEnvironment.getApplication()).setCount(4);
        start();
        assertEquals(1, new AppPrefs(home).prefs.getInt("count", 0));
        assertEquals(1, home.sessionCount);
    }
}

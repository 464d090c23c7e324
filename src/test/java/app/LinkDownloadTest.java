/*
 * Robolectric tests of CHttp. Each test types a link into the edit text and taps download, then
 * waits on toasts or the download task and checks which files end up in Pictures and Movies. The
 * local server answers posts by id: MIX2 holds a picture and a video, and LOCK3 is refused by the
 * first two modes. Pictures and Movies are emptied after each test, so every check can expect
 * exact counts.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.avalon.quicksave.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.CHttp;
import stub.StubServer;

/** CHttp: a post link, typed as a user would, ends as files in Pictures and Movies. */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {
    private CHttp screen;

    @Before
    public void setUp() throws Exception {
        StubServer.startOnce();
        // setup takes the activity through create, start and resume, so its views exist before a
        // test types into them.
        screen = Robolectric.buildActivity(CHttp.class).setup().get();
    }

    @After
    public void clean() {
        for (File dir : new File[]{MediaShareUtils.getPicturesDir(), MediaShareUtils.getMoviesDir()}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    private void download(String link) {
        ((EditText) screen.findViewById(R.id.edittext)).setText(link);
        screen.findViewById(R.id.BtnDownload).performClick();
    }

    private static byte[] served(String file) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/media/" + file)) {
            return in.readAllBytes();
        }
    }

    /**
     * Asserts that the folder holds exactly one file and returns that file.
     */
    private static File only(File dir) {
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void postWithImageAndVideoSavesBoth() throws Exception {
        // The trailing query is extra: the files must still come from post MIX2.
        download("https://www.instagram.com/p/MIX2/?igsh=abc");
        Waits.until(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        File picture = only(MediaShareUtils.getPicturesDir());
        File video = only(MediaShareUtils.getMoviesDir());
        // AdLoader.buildFileName: owner+_id_+millis.ext
        assertTrue(picture.getName(), picture.getName().matches("bob\\+_MIX20_\\+\\d+\\.jpeg"));
        assertTrue(video.getName(), video.getName().matches("bob\\+_MIX21_\\+\\d+\\.mp4"));
        // Both files must match what was served byte for byte, so the whole content arrived.
        assertArrayEquals(served("photo.jpeg"), Files.readAllBytes(picture.toPath()));
        assertArrayEquals(served("clip.mp4"), Files.readAllBytes(video.toPath()));
        // The progress dialog closes once the run ends.
        assertFalse(screen.downloadDialog.isShowing());
    }

    @Test
    public void refusedModesOneAndTwoFallBackToModeThreeWithTheKey() throws Exception {
        // On the way to the files, the key fetched for the third mode is stored with its 200 code,
        // and both files are named for carol's LOCK3 post.
        download("https://instagram.com/p/LOCK3/");
        Waits.until(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        AppPrefs prefs = new AppPrefs(screen);
        assertEquals("stub-session-key", prefs.getRegisterValue());
        assertEquals(200, prefs.getRegisterCode().intValue());
        assertTrue(only(MediaShareUtils.getPicturesDir()).getName().matches("carol\\+_LOCK3_\\+\\d+\\.jpeg"));
        assertTrue(only(MediaShareUtils.getMoviesDir()).getName().matches("carol\\+_LOCK3_\\+\\d+\\.mp4"));
    }

    @Test
    public void linksThatAreNotInstagramPostsAreRefused() throws Exception {
        // An empty field gives the msg toast and opens no dialog. Blank spaces and a non-Instagram
        // host give enter_valid.
        download("");
        Waits.until(() -> screen.getString(R.string.msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());
        download("   ");
        Waits.until(() -> screen.getString(R.string.enter_valid).equals(ShadowToast.getTextOfLatestToast()));
        // The toasts are reset, so the second enter_valid toast can be told apart from the first.
        ShadowToast.reset();
        download("https://example.com/p/PIC1/");
        Waits.until(() -> screen.getString(R.string.enter_valid).equals(ShadowToast.getTextOfLatestToast()));
        // Late work is allowed to run, so the empty Pictures check doesn't pass too early.
        Waits.settle();
        assertEquals(0, MediaShareUtils.getPicturesDir().listFiles().length);
    }

    @Test
    public void noNetworkClosesTheDialogAndSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen must close its dialog and show the connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        download("https://www.instagram.com/p/PIC1/");
        Waits.until(() -> screen.getString(R.string.connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.downloadDialog.isShowing());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        download("https://www.instagram.com/p/MIX2/");
        // Cancel is tapped right after the start, before the items have arrived.
        screen.downloadDialog.findViewById(R.id.btnCancel).performClick();
        // The items still arrive; the task stops at its first chunk and deletes it.
        Waits.until(() -> screen.downloadTask != null && screen.downloadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(screen.downloadDialog.isShowing());
        assertEquals(0, MediaShareUtils.getPicturesDir().listFiles().length);
        assertEquals(0, MediaShareUtils.getMoviesDir().listFiles().length);
    }
}

/*
 * Robolectric tests for the tabbed saved-media screen. Each test writes real one-byte files into
 * the pictures and movies folders, builds the activity and waits until its grid fragments have
 * loaded them. It then drives rows by measuring and laying out the RecyclerView so that its
 * children exist. Grids are found among the fragment manager's fragments by their code field: as
 * the assertions show, code 1 holds the jpeg files and code 2 the mp4 file. The @After step
 * empties both folders so that file counts in one test are not affected by another.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.list.AppListFragment;
import app.list.ItemListFragment;
import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.DHttp;
import js.node.media.save.okhttp.http.SCHttp;
import js.node.media.save.okhttp.http.VideoViewActivity;
import model.MediaItem;

/** DHttp: the saved pictures, videos and the app list in tabs. */
@RunWith(RobolectricTestRunner.class)
public class SavedMediaTest {
    /**
     * Set by openWithSavedFiles or directly by a test; grid() reads it, so grid() is only usable
     * after the activity has been built.
     */
    private DHttp screen;

    @After
    public void clean() {
        // Runs after every test, including the app-list test that saved nothing, so that the next
        // test's file counts start from zero.
        for (File dir : new File[]{MediaShareUtils.getPicturesDir(), MediaShareUtils.getMoviesDir()}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * Writes a single byte so the file is not empty, then stamps the modification time; the times
     * callers pass (1,000,000 below 2,000,000 ms) decide the newest-first order the tests assert.
     */
    private static File save(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        f.setLastModified(modified);
        return f;
    }

    /**
     * Scans every attached fragment and returns the first ItemListFragment whose code matches; the
     * AssertionError message names the code that is missing.
     */
    private ItemListFragment grid(int code) throws Exception {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemListFragment && ((ItemListFragment) f).code == code) {
                return (ItemListFragment) f;
            }
        }
        throw new AssertionError("no grid " + code);
    }

    /**
     * Measuring at an exact 1080x1920 and laying out creates the row views; without it getChildAt
     * would return null. The position is a child index among laid-out rows, so it matches the
     * adapter position only while all rows fit on the screen.
     */
    private static View cell(Fragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewSaved);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private void openWithSavedFiles() throws Exception {
        // The later time on "new+_B_+2" makes it newer than "old+_A_+1", so it should be listed
        // first.
        save(MediaShareUtils.getPicturesDir(), "old+_A_+1.jpeg", 1000000L);
        save(MediaShareUtils.getPicturesDir(), "new+_B_+2.jpeg", 2000000L);
        save(MediaShareUtils.getMoviesDir(), "clip+_C_+3.mp4", 3000000L);
        // setup() drives the activity through create, start and resume.
        screen = Robolectric.buildActivity(DHttp.class).setup().get();
        // Polls until the pictures grid holds 2 items and the movies grid holds 1; an exception
        // during the lookup counts as not ready yet.
        Waits.until(() -> {
            try {
                return grid(1).items.size() == 2 && grid(2).items.size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void tabsListSavedFilesNewestFirstAndTapOpensTheViewer() throws Exception {
        openWithSavedFiles();
        // Newest first: B (2,000,000) comes before A (1,000,000).
        assertEquals("new+_B_+2.jpeg", grid(1).items.get(0).name);
        assertEquals("old+_A_+1.jpeg", grid(1).items.get(1).name);
        assertEquals("clip+_C_+3.mp4", grid(2).items.get(0).name);
        // Three tabs: pictures, movies and the app list.
        assertEquals(3, screen.tabLayout.getTabCount());

        // Taps the second picture row; the viewer should receive the whole list plus the tapped
        // index, so list.get(1) must be the tapped file.
        cell(grid(1), 1).findViewById(R.id.layoutClickItem).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(SCHttp.class.getName(), picture.getComponent().getClassName());
        assertEquals(1, picture.getIntExtra("extra_position", -1));
        ArrayList<MediaItem> list = picture.getParcelableArrayListExtra("extra_list");
        assertEquals("old+_A_+1.jpeg", list.get(1).name);

        // A movie row opens the video viewer instead of the picture viewer.
        cell(grid(2), 0).findViewById(R.id.layoutClickItem).performClick();
        assertEquals(VideoViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionSharesAndDeletesTheSelectedFiles() throws Exception {
        openWithSavedFiles();
        ItemListFragment pictures = grid(1);
        // After the long click starts selection, the two clicks must leave both rows selected.
        cell(pictures, 0).findViewById(R.id.layoutClickItem).performLongClick();
        cell(pictures, 0).findViewById(R.id.layoutClickItem).performClick();
        cell(pictures, 1).findViewById(R.id.layoutClickItem).performClick();
        assertEquals(2, pictures.adapter.selectedItems.size());

        // Sharing goes through a chooser: the started intent wraps the send intent in
        // EXTRA_INTENT, and that intent carries one stream Uri per selected file, in list order.
        pictures.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(1).getPath().endsWith("old+_A_+1.jpeg"));

        // Delete asks for confirmation; the positive button confirms it, and the looper is idled
        // so posted work runs before the test polls for the folder to empty.
        pictures.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Waits.until(() -> MediaShareUtils.getPicturesDir().listFiles().length == 0);
        assertEquals(0, pictures.items.size());
        // Only the selected pictures are removed; the movie file stays.
        assertEquals(1, MediaShareUtils.getMoviesDir().listFiles().length);
    }

    @Test
    public void appsTabListsShownAppsAndOpensTheirLink() throws Exception {
        // Seeds the stored app list before the screen starts; the entry with display "hide" is
        // expected to be dropped, leaving two of the three.
        new AppPrefs(RuntimeEnvironment.getApplication()).setAppJson("["
                + "{\"display\":\"show\",\"app_name\":\"One\",\"app_desc\":\"d\",\"app_icon\":\"\",\"app_link\":\"market://details?id=one\",\"web_link\":\"https://w/one\",\"app_color\":\"#FF0000\"},"
                + "{\"display\":\"hide\",\"app_name\":\"Two\",\"app_desc\":\"d\",\"app_icon\":\"\",\"app_link\":\"market://details?id=two\",\"web_link\":\"https://w/two\",\"app_color\":\"#00FF00\"},"
                + "{\"display\":\"show\",\"app_name\":\"Three\",\"app_desc\":\"d\",\"app_icon\":\"\",\"app_link\":\"market://details?id=three\",\"web_link\":\"https://w/three\",\"app_color\":\"#0000FF\"}]");
        screen = Robolectric.buildActivity(DHttp.class).setup().get();
        // Tab index 2 is the app list; idling the looper lets its fragment attach.
        screen.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        AppListFragment apps = null;
        // Keeps the last AppListFragment found; if there is none, apps stays null and the size
        // check below throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppListFragment) {
                apps = (AppListFragment) f;
            }
        }
        assertEquals(2, apps.apps.size());
        // Order follows the JSON with the hidden entry dropped, so "Three" is second.
        assertEquals("Three", apps.apps.get(1).name);
        // Here the row view itself is the click target, and its app_link becomes the data of the
        // started intent.
        cell(apps, 1).performClick();
        assertEquals("market://details?id=three", shadowOf(screen).getNextStartedActivity().getDataString());
        // Opening the link must not close the screen.
        assertFalse(screen.isFinishing());
        // Leaving the tab destroys its view; coming back lists the same apps once.
        screen.tabLayout.getTabAt(0).select();
        screen.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Checked on the fragment instance captured before switching tabs.
        assertEquals(2, apps.apps.size());
    }
}

/*
 * Robolectric tests for the status saver. setUp fills a temporary folder with two files and
 * registers a stub documents provider over it. grantedScreen answers the folder picker the screen
 * opens with that provider's tree Uri and read/write grant flags. The tests then check that the
 * tree Uri is kept and reused, that a tapped row opens the single-status viewer with the list and
 * index, and that saving copies the file byte for byte into the save folder.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.SFApp;
import js.node.media.save.okhttp.http.STHttp;
import model.StatusItem;
import stub.StatusFolderProvider;

/** STHttp lists the statuses of the granted folder; SFApp shows and saves one. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * Gives each test a fresh folder, which the rule deletes afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Tree Uri of the stub provider's root, rebuilt in every setUp.
     */
    private Uri tree;

    @Before
    public void setUp() throws Exception {
        // The stub provider is pointed at this folder through a static field, which is set before
        // the provider is registered.
        StatusFolderProvider.folder = temp.newFolder("Statuses");
        // The two files differ in length (3 and 2 bytes), so the byte comparison in the save test
        // can tell them apart.
        Files.write(new File(StatusFolderProvider.folder, "a.mp4").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(StatusFolderProvider.folder, "b.jpg").toPath(), new byte[]{4, 5});
        Robolectric.setupContentProvider(StatusFolderProvider.class, StatusFolderProvider.AUTHORITY);
        tree = DocumentsContract.buildTreeDocumentUri(StatusFolderProvider.AUTHORITY, StatusFolderProvider.ROOT);
    }

    private STHttp grantedScreen() {
        // With no kept folder, the first start is expected to launch the tree picker for a result.
        ActivityController<STHttp> controller = Robolectric.buildActivity(STHttp.class).setup();
        STHttp screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Feeds the picker result back to the activity as if the user had chosen the stub root.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return screen;
    }

    @Test
    public void grantedFolderIsListedAndKept() {
        STHttp screen = grantedScreen();
        // The chosen tree Uri is stored in prefs as its string form.
        assertEquals(tree.toString(), new AppPrefs(screen).getWpDirectory());
        assertEquals(2, screen.statuses.size());
        // Opened again, the kept folder is listed without the picker.
        STHttp again = Robolectric.buildActivity(STHttp.class).setup().get();
        assertEquals(2, again.statuses.size());
        assertEquals(null, shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void tapOpensTheStatusAndSaveCopiesIt() throws Exception {
        STHttp screen = grantedScreen();
        RecyclerView list = screen.findViewById(R.id.statusList);
        // An exact measure and layout create the row views so that a child can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SFApp.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
        ArrayList<StatusItem> statuses = open.getParcelableArrayListExtra("list");
        // The item's url is a Uri whose last segment names the file; new File(name).getName()
        // below strips any directory part before the file is looked up.
        String name = android.net.Uri.parse(statuses.get(1).url).getLastPathSegment();

        SFApp status = Robolectric.buildActivity(SFApp.class, open).setup().get();
        status.findViewById(R.id.ivDownload).performClick();
        File copy = new File(MediaShareUtils.getSaveDir(), new File(name).getName());
        // Saving completes off the test thread, so the test polls for the copy before comparing
        // bytes.
        Waits.until(copy::exists);
        assertArrayEquals(Files.readAllBytes(new File(StatusFolderProvider.folder, new File(name).getName()).toPath()), Files.readAllBytes(copy.toPath()));
    }
}

/*
 * Robolectric tests for the picture and video viewers. Each test writes three real files whose
 * names encode an owner and an id, then opens a viewer at a chosen index with the matching
 * MediaItem list. The tests drive the delete bottom sheet, check the share, repost and post
 * intents, and round-trip the video viewer's saved state through a Parcel. @After empties both
 * folders so counts stay per test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.SCHttp;
import js.node.media.save.okhttp.http.VideoViewActivity;
import model.MediaItem;

/** SCHttp and VideoViewActivity page through saved files, share, repost and delete them. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @After
    public void clean() {
        for (File dir : new File[]{MediaShareUtils.getPicturesDir(), MediaShareUtils.getMoviesDir()}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * Creates three 3-byte files named owner + "+_ID" + i + "_+1700000000000" + ext, for example
     * "bob+_ID1_+1700000000000.jpeg", with matching items; the bob and ID1 assertions rely on the
     * viewer reading these parts from the name. The picture flag is set only for ".jpeg".
     */
    private static ArrayList<MediaItem> saved(File dir, String ext) throws Exception {
        ArrayList<MediaItem> list = new ArrayList<>();
        String[] owners = {"alice", "bob", "carol"};
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, owners[i] + "+_ID" + i + "_+1700000000000" + ext);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
            MediaItem item = new MediaItem();
            item.path = f.getAbsolutePath();
            item.name = f.getName();
            item.picture = ext.equals(".jpeg");
            list.add(item);
        }
        return list;
    }

    /**
     * Returns the controller after setup so callers can also save and restore state.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> viewer, ArrayList<MediaItem> list, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putParcelableArrayListExtra("extra_list", list).putExtra("extra_position", position);
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    /**
     * Delete confirmation is a bottom sheet; clicks the given button, then idles the looper so
     * posted work runs before the assertions.
     */
    private static void answerDeleteSheet(int button) {
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pictureViewerShowsTappedFileAndDeletesIt() throws Exception {
        ArrayList<MediaItem> list = saved(MediaShareUtils.getPicturesDir(), ".jpeg");
        SCHttp viewer = open(SCHttp.class, list, 1).get();
        // Opened at index 1, so the pager and the labels show bob and ID1.
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("bob", ((TextView) viewer.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("ID1", viewer.mediaId);

        viewer.findViewById(R.id.ivDelete).performClick();
        answerDeleteSheet(R.id.cancel);
        // Cancel leaves the file in place.
        assertTrue(new File(list.get(1).path).exists());

        // The path is read before confirming the delete.
        String deleted = list.get(1).path;
        viewer.findViewById(R.id.ivDelete).performClick();
        answerDeleteSheet(R.id.ok);
        assertFalse(new File(deleted).exists());
        // Both the adapter and the folder drop from three to two.
        assertEquals(2, viewer.pagerAdapter.getCount());
        assertEquals(2, MediaShareUtils.getPicturesDir().listFiles().length);
    }

    @Test
    public void deletingTheLastPictureReturnsItsPosition() throws Exception {
        ArrayList<MediaItem> list = saved(MediaShareUtils.getPicturesDir(), ".jpeg");
        // Copies the sub-list into a fresh ArrayList that holds only carol's file.
        ArrayList<MediaItem> one = new ArrayList<>(list.subList(2, 3));
        SCHttp viewer = open(SCHttp.class, one, 0).get();
        viewer.findViewById(R.id.ivDelete).performClick();
        answerDeleteSheet(R.id.ok);
        // Deleting the only item finishes the screen and returns the deleted index, 0, under
        // "pos".
        assertTrue(viewer.isFinishing());
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void pictureViewerSharesRepostsAndOpensThePost() throws Exception {
        ArrayList<MediaItem> list = saved(MediaShareUtils.getPicturesDir(), ".jpeg");
        SCHttp viewer = open(SCHttp.class, list, 2).get();
        viewer.findViewById(R.id.imgShareFullScreen).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out as a content Uri under the app's FileProvider authority, not as
        // a file Uri.
        assertEquals("content", stream.getScheme());
        assertEquals("com.avalon.quicksave.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("carol+_ID2_+1700000000000.jpeg"));

        // Repost and the post button both start intents aimed at the same external package.
        viewer.findViewById(R.id.ivRepost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());

        viewer.findViewById(R.id.ivWallpaper).performClick();
        Intent post = shadowOf(viewer).getNextStartedActivity();
        // The post link is the Secure helper's prefix followed by the id parsed from the file
        // name.
        assertEquals(Secure.Aux(10) + "ID2", post.getDataString());
        assertEquals("com.instagram.android", post.getPackage());
    }

    @Test
    public void videoViewerShowsTappedFileDeletesItAndSurvivesRestore() throws Exception {
        ArrayList<MediaItem> list = saved(MediaShareUtils.getMoviesDir(), ".mp4");
        ActivityController<VideoViewActivity> controller = open(VideoViewActivity.class, list, 1);
        VideoViewActivity viewer = controller.get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("bob", viewer.userNameView.getText().toString());
        // The video viewer opens the same post link for the current item, here ID1.
        viewer.findViewById(R.id.layoutViewOnInstagram).performClick();
        assertEquals(Secure.Aux(10) + "ID1", shadowOf(viewer).getNextStartedActivity().getDataString());

        File bob = new File(list.get(1).path);
        viewer.findViewById(R.id.ivDelete).performClick();
        answerDeleteSheet(R.id.ok);
        assertFalse(bob.exists());
        assertEquals(2, viewer.pagerAdapter.getCount());

        // A restored screen gets its list back.
        Bundle state = new Bundle();
        // Round-tripping the state through a Parcel checks that the list survives serialization;
        // the class loader is set so that the MediaItem parcelables can be read back.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle parceled = Bundle.CREATOR.createFromParcel(parcel);
        parceled.setClassLoader(MediaItem.class.getClassLoader());
        VideoViewActivity restored = Robolectric.buildActivity(VideoViewActivity.class, viewer.getIntent()).setup(parceled).get();
        // The restored list holds the two remaining videos, not the three in the intent extras.
        assertEquals(2, restored.videoList.size());
    }
}

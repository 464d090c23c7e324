/*
 * Robolectric tests of ClipboardSaveService. Each test starts the service with the local test
 * server running, then checks its foreground notification, both ways it stops, and what copied
 * clipboard text leads to. For a post link, the test plays the download manager: it reads each
 * queued request, fetches the file into its temp destination, marks the request successful,
 * broadcasts completion and waits for the service to move the file. The pictures, movies and temp
 * folders are emptied after each test, so file counts start from zero.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import stub.StubServer;
import transport.download.ClipboardSaveService;

/** The clipboard service saves copied post links through the DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {
    private ServiceController<ClipboardSaveService> controller;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.startOnce();
        // Runs onCreate and then onStartCommand with no flags and start id 1, as a plain start
        // would.
        controller = Robolectric.buildService(ClipboardSaveService.class).create().startCommand(0, 1);
    }

    @After
    public void clean() {
        for (File dir : new File[]{MediaShareUtils.getPicturesDir(), MediaShareUtils.getMoviesDir(), MediaShareUtils.getTempDir()}) {
            // listFiles gives null for a folder that doesn't exist, so this cleanup expects all
            // three folders to be present.
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void startShowsTheOngoingNotification() {
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(102, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("SaveDownload", shown.getChannelId());
        assertEquals("stopservice", shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void stopExtraAndStopBroadcastStopTheService() {
        // A fresh service whose start intent carries stop=true must stop itself at once.
        ServiceController<ClipboardSaveService> stopped = Robolectric.buildService(ClipboardSaveService.class,
                new Intent().putExtra("stop", true)).create().startCommand(0, 1);
        assertTrue(shadowOf(stopped.get()).isStoppedBySelf());

        // The running flag is set to true first, so the test can see the stop broadcast clear it.
        new AppPrefs(app).setServiceRunning(true);
        app.sendBroadcast(new Intent("stopservice"));
        // The broadcast is delivered on the main looper, so the looper is idled before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(new AppPrefs(app).prefs.getBoolean("is_service_running", true));
    }

    @Test
    public void copiedPostLinkIsDownloadedAndMovedToPicturesAndMovies() throws Exception {
        copy("https://www.instagram.com/p/MIX2/");
        // The MIX2 post yields one picture and one video, so two queued requests are expected.
        Waits.until(() -> downloads().getRequestCount() == 2);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        // Shadow requests are looked up by id, so the ids are first gathered from an unfiltered
        // query over all downloads.
        try (android.database.Cursor all = manager.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        int done = 0;
        for (long id : ids) {
            DownloadManager.Request request = downloads().getRequest(id);
            File destination = new File(shadowOf(request).getDestination().getPath());
            // Each request must target the temp folder, not Pictures or Movies directly; the move
            // comes later.
            assertEquals(MediaShareUtils.getTempDir(), destination.getParentFile());
            // The host finishes the download, as a phone would.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.write(destination.toPath(), in.readAllBytes());
            }
            // The successful status plus the completion broadcast carrying this id is what makes
            // the service move the file.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // done counts the files moved so far, for example 1 after the first request and 2
            // after the second. The lambda needs this final copy of it.
            final int moved = ++done;
            Waits.until(() -> MediaShareUtils.getPicturesDir().listFiles().length + MediaShareUtils.getMoviesDir().listFiles().length == moved);
        }
        File picture = MediaShareUtils.getPicturesDir().listFiles()[0];
        // For owner bob and item id MIX20, the name must be bob+_MIX20_+ followed by digits and
        // .jpeg.
        assertTrue(picture.getName(), picture.getName().matches("bob\\+_MIX20_\\+\\d+\\.jpeg"));
        assertTrue(MediaShareUtils.getMoviesDir().listFiles()[0].getName().endsWith(".mp4"));
        // The moved picture must match the served photo.jpeg byte for byte.
        try (InputStream hd = StubServer.class.getResourceAsStream("/server/media/photo.jpeg")) {
            assertArrayEquals(hd.readAllBytes(), Files.readAllBytes(picture.toPath()));
        }
        // Once both files are moved, the temp folder must be empty.
        assertEquals(0, MediaShareUtils.getTempDir().listFiles().length);
    }

    @Test
    public void copiedTextThatIsNoInstagramLinkEnqueuesNothing() throws Exception {
        copy("just some text");
        // A refusal raises no event to wait on, so pending work is allowed to run before the check
        // that nothing was queued.
        Waits.settle();
        assertEquals(0, downloads().getRequestCount());
    }
}

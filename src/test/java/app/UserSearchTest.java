/*
 * Robolectric tests for the user search and picture screens, run against a local stub HTTP server.
 * Each search types a query and taps the button, then polls the screen's results, because
 * responses arrive asynchronously; rows are created by measuring and laying out the RecyclerView.
 * The picture tests open the picture screen with a URL on the stub server, wait for its progress
 * view to hide, then download. A raw socket server that stops partway through the body covers the
 * failure path.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.http.DHPHttp;
import js.node.media.save.okhttp.http.DVHttp;
import stub.StubServer;

/** DHPHttp finds users by name; DVHttp shows and saves the tapped one's picture. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {
    /**
     * Rebuilt before each test, so results do not carry over from one test to the next.
     */
    private DHPHttp screen;

    @Before
    public void setUp() throws Exception {
        // The stub server is started before the screen is built.
        StubServer.startOnce();
        screen = Robolectric.buildActivity(DHPHttp.class).setup().get();
    }

    private void search(String query) {
        ((EditText) screen.findViewById(R.id.editText)).setText(query);
        screen.findViewById(R.id.searchBtn).performClick();
    }

    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.listDPs);
        // measure(0, 0) is UNSPECIFIED on both axes, so the list sizes to its content before the
        // fixed layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void queryListsMatchingUsersAndTapOpensTheirPicture() throws Exception {
        search("ALI");
        // Two matches are expected; the first row's title, full name and verified badge are then
        // read from the laid-out view.
        Waits.until(() -> screen.results.size() == 2);
        assertEquals(View.VISIBLE, screen.resultsList.getVisibility());
        View first = list().getChildAt(0);
        assertEquals("alice", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Alice Liddell", ((TextView) first.findViewById(R.id.full_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.verifiedImageView).getVisibility());
        first.performClick();
        // The tap passes the user name, the id as a string and a picture URL ending in the stub's
        // media path.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DVHttp.class.getName(), open.getComponent().getClassName());
        assertEquals("alice", open.getStringExtra("name"));
        assertEquals("101", open.getStringExtra("pkId"));
        assertTrue(open.getStringExtra("url").endsWith("/media/photo.jpeg"));
    }

    @Test
    public void aRowShownWithoutFullNameShowsTheNextUsersFullName() throws Exception {
        search("alicia");
        Waits.until(() -> screen.results.size() == 1);
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.full_name).getVisibility());
        search("bob");
        // The profile-name check keeps the wait from passing on the previous single result, so the
        // row read below belongs to the new search.
        Waits.until(() -> screen.results.size() == 1 && "bob".equals(screen.results.get(0).profileName));
        View row = list().getChildAt(0);
        assertEquals("Bob Builder", ((TextView) row.findViewById(R.id.full_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.full_name).getVisibility());
    }

    @Test
    public void noMatchShowsNoFoundAndEmptyQueryClears() throws Exception {
        search("zed");
        // No match shows the no_found text and leaves the results empty.
        Waits.until(() -> screen.getString(R.string.no_found).equals(screen.statusText.getText().toString()));
        assertEquals(0, screen.results.size());
        search("bob");
        Waits.until(() -> screen.results.size() == 1);
        ((EditText) screen.findViewById(R.id.editText)).setText("");
        assertEquals(0, screen.results.size());
        assertEquals(screen.getString(R.string.search_username), screen.statusText.getText().toString());
    }

    @Test
    public void noNetworkShowsTheConnectionMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        search("alice");
        // With no active network the message is checked at once, with no wait.
        assertEquals(screen.getString(R.string.connection), screen.statusText.getText().toString());
    }

    /** Opens alice's picture screen once the HD picture has been fetched, the key first. */
    private static DVHttp openPicture() throws Exception {
        // Builds the same extras the search screen sends; the port comes from startOnce.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DVHttp.class)
                .putExtra("url", "http://localhost:" + StubServer.startOnce() + "/media/photo.jpeg")
                .putExtra("name", "alice").putExtra("pkId", "101");
        DVHttp picture = Robolectric.buildActivity(DVHttp.class, intent).setup().get();
        // The progress view going GONE marks the end of the HD fetch.
        Waits.until(() -> picture.progressLayout.getVisibility() == View.GONE);
        return picture;
    }

    @Test
    public void pictureScreenFetchesTheHdPictureAndDownloadSavesIt() throws Exception {
        DVHttp picture = openPicture();
        // The expected name is the owner, "+__+", digits and ".jpeg", for example
        // "alice+__+1700000000000.jpeg".
        assertTrue(picture.outputName, picture.outputName.matches("alice\\+__\\+\\d+\\.jpeg"));
        picture.findViewById(R.id.ivDownload).performClick();
        File saved = new File(MediaShareUtils.getPicturesDir(), picture.outputName);
        // Waits for the completion toast, then checks that the saved bytes equal the stub's HD
        // resource, not the picture named in the url extra.
        Waits.until(() -> picture.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        try (java.io.InputStream hd = StubServer.class.getResourceAsStream("/server/media/hd.jpeg")) {
            org.junit.Assert.assertArrayEquals(hd.readAllBytes(), java.nio.file.Files.readAllBytes(saved.toPath()));
        }
        // Removed here because this class has no @After cleanup.
        saved.delete();
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileBehind() throws Exception {
        DVHttp picture = openPicture();
        // Points the screen at the cut-off server before downloading, so the download starts and
        // then breaks.
        picture.loadImage("http://localhost:" + cutOffServer() + "/hd.jpeg");
        picture.findViewById(R.id.ivDownload).performClick();
        Waits.until(() -> ShadowToast.showedToast(picture.getString(R.string.fail)));
        // After the failure toast, no partial file may remain under the output name.
        assertFalse(new File(MediaShareUtils.getPicturesDir(), picture.outputName).exists());
    }

    /** A server that sends the start of a picture and then drops the connection. */
    private static int cutOffServer() throws IOException {
        // Port 0 picks a free port, and binding to loopback keeps the server local; the backlog is
        // 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request header lines up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Announces a chunk of hex 800 = 2048 bytes but writes only 1024;
                    // try-with-resources then closes the socket, so the client sees a truncated
                    // body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n800\r\n".getBytes());
                    socket.getOutputStream().write(new byte[1024]);
                } catch (IOException e) {
                    // Ends the thread once an I/O error occurs; the daemon flag lets the JVM exit
                    // while the thread waits in accept.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }
}

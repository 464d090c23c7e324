package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.provider.DocumentsContract;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import stub.StatusFolderProvider;
import stub.StubServer;

/**
 * Starts the app under Robolectric, playing the host's part: the Application comes from the
 * manifest, then the launcher activity (or the one named in -Dstart.args, followed by string
 * extras key=value) is launched. Prints the texts on screen and writes target/screen.png.
 * Run through ./start, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.startOnce();
        // An unset or blank property still splits to one empty string, so args.length is 1 and the
        // isEmpty check decides; "Main mode=dark" gives ["Main", "mode=dark"].
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (args.length > 0 && !args[0].isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(pkg, findActivity(args[0])));
            for (int i = 1; i < args.length; i++) {
                // The limit of 2 keeps later '=' in the value, so "q=a=b" puts q → "a=b", and a
                // bare "flag" gets an empty string.
                String[] kv = args[i].split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("The manifest names no launcher activity.");
                return;
            }
            // When several activities answer the launcher intent, the first one the package
            // manager returns is used.
            intent = new Intent(main).setClassName(pkg, found.get(0).activityInfo.name);
        }
        // The host's documents provider, over a folder of status files, for the folder picker.
        File statuses = new File("target/statuses");
        statuses.mkdirs();
        // REPLACE_EXISTING lets repeated runs overwrite the copies left by an earlier run.
        for (String name : new String[]{"photo.jpeg", "clip.mp4"}) {
            try (InputStream in = StubServer.class.getResourceAsStream("/server/media/" + name)) {
                Files.copy(in, new File(statuses, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The folder is set before the provider is created and before the activity starts, so any
        // query from the screen's start already sees it.
        StatusFolderProvider.folder = statuses;
        Robolectric.setupContentProvider(StatusFolderProvider.class, StatusFolderProvider.AUTHORITY);
        // setup() runs the lifecycle through create, start, resume and visible, so work the screen
        // starts in those callbacks is already queued.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Only the next activity started for result is checked, so a picker request that comes
        // after another such request is not answered.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (asked != null && Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.intent.getAction())) {
            System.out.println("(the host's folder picker answers with the stand-in status folder)");
            // The tree URI is built from the provider's authority and root, so the app reads the
            // copied files through StatusFolderProvider.
            Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(
                    DocumentsContract.buildTreeDocumentUri(StatusFolderProvider.AUTHORITY, StatusFolderProvider.ROOT)));
        }
        // Lets the stand-in server answer what the screen asked at its start.
        for (int i = 0; i < 20; i++) {
            // Sleeping gives the server and background threads time, and idling then runs what
            // they posted to the main thread; 20 rounds of 50 ms is about one second.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Advancing the looper clock by two seconds also runs callbacks posted with a delay of up
        // to that long.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // The shadow's list can still hold dismissed dialogs, so isShowing filters them out.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
        // fills the 1080x1920 image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static String findActivity(String name) throws Exception {
        for (android.content.pm.ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // A short name matches only at a dot boundary: "Main" finds "com.x.Main" but not
            // "com.x.DomainMain", and the first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("No activity " + name + " in the manifest");
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, so hidden texts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

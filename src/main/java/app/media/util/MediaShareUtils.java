/*
 * Provides static helpers for a media-saving app: network checks, share and Play Store intents,
 * Toast and Snackbar feedback, save folders under the public Downloads directory, copying content
 * URIs into files, and MediaStore registration and removal. Share methods turn a path or URI into
 * a stream extra and hand it to a chooser. Most of them catch failures themselves and report
 * through showToast, which posts to the main thread, so they can be called from worker threads.
 * The class holds two mutable statics: placeholder, and ratingValue, which the rating dialog's
 * listeners write and read.
 */
package app.media.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;

import androidx.documentfile.provider.DocumentFile;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import js.node.media.save.okhttp.texttypeface.subType;
import js.node.media.save.okhttp.utility.MyApplication;

public class MediaShareUtils {
    public static String placeholder = "";
    /**
     * Written by the rating bar listener in showRateDialog and read by that dialog's rate button.
     * Being static, it keeps the last rating from any dialog until the bar changes again.
     */
    public static int ratingValue;

    /**
     * Returns false for a null context or for any exception while querying, so callers only get
     * true when an active network reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean flag = false;
        if (context == null) {
            return false;
        } else {
            try {
                ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivitymanager.getActiveNetworkInfo() != null && connectivitymanager.getActiveNetworkInfo().isConnected()) {
                    flag = true;
                }
                return flag;
            } catch (Exception exception) {
                return false;
            }
        }
    }

    public static void shareApp(final Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Hi, Download Instagram Videos & Photos Easily \n+ Insta Dp Viewer \n+ WhatsApp Status Saver \nIn This Beautiful Fast Save App \uD83E\uDD70 \n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            showToast(activity, activity.getResources().getString(R.string.toast_msg));
        }
    }

    /**
     * A path starting with "content" is used directly as a URI. Any other path is wrapped by
     * FileProvider under the app's authority, which needs the file to sit in a directory that
     * provider exposes. Any failure shows the generic toast.
     */
    public static void shareMedia(final Activity activity, String file, boolean isImage) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            if (isImage) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            Uri uriForFile;
            if (file.startsWith("content")) {
                uriForFile = Uri.parse(file);
            } else {
                uriForFile = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(file));
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.putExtra(Intent.EXTRA_TEXT, "Hi, Download Instagram Videos & Photos Easily \n+ Insta Dp Viewer \n+ WhatsApp Status Saver \nIn This Beautiful Fast Save App 🥰 \n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
            // The receiving app gets read access to the stream URI. Without it, the target cannot
            // open a FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "Choose one..."));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, activity.getResources().getString(R.string.toast_msg));
        }
    }

    /**
     * mimeType is used as given. The chooser is limited to the Instagram package, and any failure
     * is only logged.
     */
    public static void shareFileToInstagram(String mimeType, File file, Context context) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Read permission lets Instagram open the FileProvider URI. FLAG_ACTIVITY_NEW_TASK is
            // what a non-Activity context needs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Choose one..."));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty list stops early with a toast and starts no chooser. The chooser title shows the
     * count, for example "Share 3 Items using.." for three URIs.
     */
    public static void shareMultipleItems(final Activity activity, ArrayList<Uri> uris, boolean isImage) {
        if (uris.size() < 1) {
            showToast(activity, "Select atLeast one item to share");
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Fast Save Item share");
            if (isImage) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            // The intent carries this new list, not the caller's list object.
            final ArrayList<Uri> copy = new ArrayList<>();
            for (Uri uri : uris) {
                copy.add(uri);
            }
            intent.putExtra(Intent.EXTRA_TEXT, "Hi, Download Instagram Videos & Photos Easily \n+ Insta Dp Viewer \n+ WhatsApp Status Saver \nIn This Beautiful Fast Save App 🥰 \n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, copy);
            activity.startActivity(Intent.createChooser(intent, "Share " + copy.size() + " Items using.."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the link once so the server's Set-Cookie headers fill a fresh CookieManager, then
     * joins the first four stored cookies in store order. If fewer than four are present, the
     * array index throws and the catch returns "", as it does for any network error.
     */
    public static String fetchcookie(String link) {
        try {
            CookieManager msCookieManager = new CookieManager();
            // Replaces the process-wide default CookieHandler, so URL connections opened later
            // anywhere in the process also use this manager.
            CookieHandler.setDefault(msCookieManager);
            URL url = new URL(link);
            java.net.URLConnection urlConnection = url.openConnection();
            // The body is never read; opening and closing the stream is enough to receive the
            // response headers and their cookies.
            urlConnection.getInputStream().close();

            List cookiesHeader = msCookieManager.getCookieStore().getCookies();
            Object[] cookies = cookiesHeader.toArray();

            String ds_user_id = cookies[0].toString();
            String mid = String.valueOf(cookies[1]);
            String rur = String.valueOf(cookies[2]);
            String sessionId = String.valueOf(cookies[3]);

            return ds_user_id + Secure.get(11)
                    + mid + "; " + rur + "; "
                    + sessionId;

        } catch (Exception e) {
            return "";
        }
    }

    public static String getFileNameFromLink(BaseActivity activity, String videoUrl, String prefix) {
        if (videoUrl.startsWith(prefix) || videoUrl.startsWith(Secure.get(1))) {
            String copied_url = "";
            /* Funtionality for removing copied contents */
            try {
                // Throws when the clipboard is empty or holds no text; the empty catch leaves
                // copied_url as "" so the comparison below fails.
                copied_url = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            } catch (Exception e) {

            }

            // The clipboard is only replaced with an empty clip when it still holds exactly this
            // link; other clipboard contents are left alone.
            if (copied_url.equals(videoUrl)) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
            /* Functionality for removing copied contents ends */
            String withoutQuery = videoUrl.split("\\?")[0];
            String[] videoUrlFilter = withoutQuery.split("/");
            videoUrl = videoUrlFilter[videoUrlFilter.length - 1];
        }
        return videoUrl;
    }

    /**
     * Builds Downloads/<app_name>/.Temp. The mkdirs result is ignored, so the File is returned
     * even when the directory could not be created.
     */
    public static File getTempDir() {
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + MyApplication.getInstance().getString(R.string.app_name) + "/.Temp");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    public static void showToast(final Context context, final String message) {

        try {
            // Posting to the main Looper lets this run from background threads, where
            // Toast.makeText would otherwise need a Looper of its own.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showConnectionSnackbar(View view) {

        try {
            // The Retry action only dismisses the Snackbar; nothing is retried here.
            final Snackbar snackbar = Snackbar.make(view, "Check Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            }).setActionTextColor(-1);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void showRetryToast(final Context context) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.again), Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as getTempDir, with a Pictures subfolder and the same ignored mkdirs result.
     */
    public static File getPicturesDir() {
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + MyApplication.getInstance().getString(R.string.app_name) + "/Pictures");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    public static File getMoviesDir() {
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + MyApplication.getInstance().getString(R.string.app_name) + "/Movies");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    public static File getSaveDir() {
        // The last folder name comes from the wp_stt string resource, so changing that resource
        // moves where saves go.
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + MyApplication.getInstance().getString(R.string.app_name) + "/" + MyApplication.getInstance().getString(R.string.wp_stt));
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    /**
     * source is parsed as a URI and copied into file in 1 KB chunks. Only IOException is caught
     * and returns false. Other exceptions, including a null stream, propagate to the caller.
     */
    public static boolean copyUriToFile(Context context, File file, String source) {
        Uri fromFile = Uri.fromFile(file);
        try (InputStream input = context.getContentResolver().openInputStream(Uri.parse(source));
             OutputStream output = context.getContentResolver().openOutputStream(fromFile, "w")) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                // read returns -1 at end of stream; a 0 return also ends the copy here.
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            // The try-with-resources closes both streams again afterwards; the explicit close
            // calls only make sure output is flushed before the scan broadcast.
            input.close();
            output.flush();
            output.close();
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(fromFile);
            context.sendBroadcast(intent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void registerMediaInMediaStore(Context context, File file, String mimeType) {
        if (mimeType.equals("video/*")) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", mimeType);
            values.put("date_added", System.currentTimeMillis() / 1000);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (mimeType.equals("image/*")) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", mimeType);
            values.put("date_added", System.currentTimeMillis() / 1000);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    public static void scanMediaFile(Context context, File file) {
        // The single null entry lets the scanner infer the MIME type. The completion callback is
        // empty, so callers get no signal when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{null}, new MediaScannerConnection.OnScanCompletedListener() {

            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Tries the canonical path first and falls back to the absolute path when canonicalisation
     * throws.
     */
    public static void deleteMediaEntry(ContentResolver contentResolver, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // When no row matched the canonical path, for example because the file was reached
            // through a symlink, deletes by absolute path instead. The retry is skipped when both
            // paths are the same string.
            if (contentResolver.delete(contentUri, "_data=?", new String[]{path}) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(path)) {
                    contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void showNoConnectionToast(final Context context) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.connection), Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the installed Instagram app with request code 0. If starting it throws, it falls
     * back to Instagram's Play Store page.
     */
    public static void openInstagram(Activity activity) {
        try {
            activity.startActivityForResult(activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android"), 0);
        } catch (Exception e) {
            openInstagramPlayStore(activity);
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first. Only ActivityNotFoundException leads to the web URL, which
     * is started only when something can resolve it; otherwise nothing is shown. Other exceptions
     * from the first start are not caught here.
     */
    public static void openPlayStore(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                showToast(activity, activity.getResources().getString(R.string.toast_msg));
                e.printStackTrace();
            }

        }
    }

    public static void openInstagramPlayStore(Activity activity) {
        try {
            // Unlike openPlayStore, the web fallback below starts without a resolve check, so a
            // failure there ends in the "not installed" toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"));
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                activity.startActivity(intent);
            } catch (Exception e) {
                showToast(activity, "Instagram app not installed !");
            }
        }
    }

    /**
     * Builds the rate dialog only while the activity is not finishing; every exception is printed
     * and dropped.
     */
    public static void showRateDialog(final BaseActivity activity, final AppPrefs property) {
        try {

            if (!activity.isFinishing()) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.rate_dialog);
                final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                final subType tv_rating_scale = (subType) dialog.findViewById(R.id.tvRatingScale);
                dialog.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only ratings of 4 or 5 go to the Play Store. Lower ratings, including 0
                        // when the bar was never moved, show rate_msg instead.
                        if (ratingValue > 3) {
                            openPlayStore(activity);

                        } else {
                            showToast(activity, activity.getString(R.string.rate_msg));
                        }
                        // Recorded as rated in both branches, whether or not the Play Store
                        // opened.
                        property.setRate(1);
                        if (!activity.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!activity.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Cancelling keeps an earlier rated state of 1 and resets any other stored
                        // value to 0.
                        if (property.getRate() == 1) {
                            property.setRate(1);
                        } else {
                            property.setRate(0);
                        }
                    }
                });

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // The numeric text is overwritten straight away by the switch; the cast
                        // truncates, so 3.5 stars reads as case 3, "It was ok".
                        tv_rating_scale.setText(String.valueOf(v));
                        ratingValue = (int) ratingBar.getRating();
                        switch ((int) ratingBar.getRating()) {
                            case 1:
                                tv_rating_scale.setText("Hated it ☹️");
                                break;
                            case 2:
                                tv_rating_scale.setText("Disliked it 😐");
                                break;
                            case 3:
                                tv_rating_scale.setText("It was ok 🙂");
                                break;
                            case 4:
                                tv_rating_scale.setText("Liked It 😃");
                                break;
                            case 5:
                                tv_rating_scale.setText("Loved It 😍");
                                break;
                            case 0:
                                tv_rating_scale.setText("slide to rate your experience!");
                                break;
                            // Reached only for values outside 0 to 5, which blanks the label.
                            default:
                                tv_rating_scale.setText("");
                                break;
                        }
                    }
                });

                // Checked again because the activity may have started finishing while the dialog
                // was built; show is wrapped so a window error does not escape.
                if (!activity.isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The query part of the user search URL: the query trimmed and URL-encoded.
     */
    public static String buildSearchUrl(Context context, String query, String field) {
        try {
            return java.net.URLEncoder.encode(query.trim(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return query.trim();
        }
    }

    /**
     * @descript :listChildDocuments 查询用
     */
    public static DocumentFile[] listChildDocuments(BaseActivity activity, String folderPath) {
        // folderPath must be the string form of a tree URI granted through the Storage Access
        // Framework, because fromTreeUri expects one.
        Uri parse = Uri.parse(folderPath);
        // The tree is listed only when it exists, is a directory and is readable and writable,
        // so a read-only tree returns null, not an empty array.
        DocumentFile rawDocumentFile = DocumentFile.fromTreeUri(activity, parse);
        if (rawDocumentFile != null && rawDocumentFile.exists() && rawDocumentFile.isDirectory()
                && rawDocumentFile.canRead() && rawDocumentFile.canWrite()) {
            return rawDocumentFile.listFiles();
        }
        return null;
    }
}

/*
 * Reacts to DownloadManager completion broadcasts by moving the finished file out of a temporary
 * location into the pictures or movies directory and registering it with the media store. Work
 * runs on a new thread, so onReceive returns at once. It proceeds only when the temp directory has
 * entries and the download is marked successful. The target directory and MIME type are chosen
 * from the file extension and kept in instance fields.
 */
package transport.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.media.util.MediaShareUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    public String mimeType;
    public File destinationDir;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            // A broadcast with no action throws here; the outer catch absorbs it.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File temp = MediaShareUtils.getTempDir();
                        File picturesDir = MediaShareUtils.getPicturesDir();
                        File moviesDir = MediaShareUtils.getMoviesDir();
                        File temporaryFile = null;
                        try {
                            // Requires only that the temp directory exist and hold at least one
                            // entry; the finished file itself is not checked to be inside it.
                            if (temp.exists() && temp.listFiles() != null) {
                                File[] tempFiles = temp.listFiles();
                                if (tempFiles != null && tempFiles.length > 0) {
                                    try {
                                        DownloadManager.Query query = new DownloadManager.Query();
                                        // The download id comes from the broadcast extra, or 0
                                        // when the extra is missing.
                                        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                        Cursor cursor = manager.query(query);
                                        // moveToFirst returns false when no row matches the id,
                                        // which skips all handling.
                                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                                // Retrieve the saved file uri
                                                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                                Uri fileUri = Uri.parse(uriString);
                                                String filePath = fileUri.getPath();
                                                File fileTemp = new File(filePath);
                                                cursor.close();
                                                if (fileTemp.isFile()) {
                                                    temporaryFile = fileTemp;
                                                    try {
                                                        String path = temporaryFile.getPath();
                                                        // Requiring dotIndex > 0 means a dot at the very start of
                                                        // the path gives no extension, and the method
                                                        // returns.
                                                        int dotIndex = path.lastIndexOf(".");
                                                        String ext = null;
                                                        if (dotIndex > 0) {
                                                            // For /storage/x/Clip.MP4 this gives "mp4"; only
                                                            // "jpeg" and "mp4" are matched, so a "jpg" file
                                                            // leaves both fields as they were before this call.
                                                            ext = path.substring(dotIndex + 1);
                                                            ext = ext.toLowerCase();
                                                        }
                                                        if (ext == null) {
                                                            return;
                                                        }
                                                        if (ext.equals("jpeg")) {
                                                            destinationDir = picturesDir;
                                                            mimeType = "image/*";
                                                        } else if (ext.equals("mp4")) {
                                                            destinationDir = moviesDir;
                                                            mimeType = "video/*";
                                                        }
                                                        // Built before the move, this path matches where
                                                        // moveFileToDirectory places the file, so the media
                                                        // store sees the final location.
                                                        File movedFile = new File(destinationDir + "/" + temporaryFile.getName());
                                                        // The true flag creates destinationDir if it is
                                                        // missing; an existing file with the same name makes
                                                        // the move throw, and the catch below prints it.
                                                        FileUtils.moveFileToDirectory(temporaryFile, destinationDir, true);
                                                        MediaShareUtils.registerMediaInMediaStore(context, movedFile, mimeType);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                            }
                                        }
                                        // This close also runs after the early close above on the
                                        // success path, and on every other path that got a cursor.
                                        cursor.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

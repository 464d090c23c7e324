/*
 * Checks and requests WRITE_EXTERNAL_STORAGE at runtime. It returns true only when no request is
 * needed, either below API 23 or when the permission is already granted. Otherwise it takes one of
 * three paths and returns false: a rationale dialog that asks again, a dialog that opens the app's
 * system settings, or a direct request. The answer arrives later through the activity's permission
 * or activity-result callback with reqCode. A boolean in AppPrefs, keyed by the permission name,
 * records that a request was made.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;

public class StoragePermissionHelper {

    public static boolean requestStoragePermission( Activity activity, int reqCode, AppPrefs prefs ) {
        int apiVersion = Build. VERSION. SDK_INT;
        if ( apiVersion >= Build.VERSION_CODES.M) {
            int hasWRPermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRPermissions != PackageManager.PERMISSION_GRANTED) {
                try {
                    // The apiVersion >= 23 test repeats the outer check, so only the rationale
                    // flag decides here. It is true after the user has denied the permission once
                    // without choosing not to be asked again.
                    if (apiVersion >= 23 ? activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE): false) {

                        AlertDialog.Builder ap = new AlertDialog.Builder(activity, R.style.MaterialThemeDialog);
                        ap.setTitle("Need Storage Permission");
                        ap.setMessage("This app needs storage permission.");
                        ap.setPositiveButton("Grant", (DialogInterface dialog, int id) -> {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
                        });
                        ap.setNegativeButton("Cancel", (DialogInterface dialog, int id) ->
                                dialog.cancel());

                        ap.show();
                    } else if (prefs.prefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                        // Asked before and no rationale to show: send the user to the app's settings.
                        AlertDialog.Builder ap = new AlertDialog.Builder(activity, R.style.MaterialThemeDialog);
                        ap.setTitle("Need Storage Permission");
                        ap.setMessage("This app needs storage permission.");
                        ap.setPositiveButton("Grant", (DialogInterface dialog, int id) -> {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            // Returning from the settings screen reports to onActivityResult with
                            // reqCode, not to the permission callback.
                            activity.startActivityForResult(intent, reqCode);
                            MediaShareUtils.showToast(
                                    activity, "Go to Permissions to Grant Storage");
                        });
                        ap.setNegativeButton("Cancel", (DialogInterface dialog, int id) -> dialog.cancel());

                        ap.show();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
                    }
                    // The flag is set on every request path, so on a later call with no rationale
                    // due, the settings dialog replaces the direct request.
                    prefs.prefs.edit().putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).apply();
                } catch ( Exception ex) {
                    ex. printStackTrace();
                }
                // false tells the caller to wait for the permission result before writing.
                return false;
            }
        }
        return true;
    }
}

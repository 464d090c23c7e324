/*
 * Fetches and activates remote config for the host activity. On success it copies the version, ad
 * state and link strings into the host, saves settings and shows the update dialog. On an
 * unsuccessful fetch it falls back to the stored version only when the "disApp" preference is
 * "false". Cancellation, failure and any exception thrown while starting the fetch save settings.
 */
package app.ui;

import js.node.media.save.okhttp.http.HHttp;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class RemoteConfigLoader implements Runnable {
    public final HHttp host;

    public RemoteConfigLoader(HHttp host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            // Passing host as the first argument ties each listener to the activity, so the Tasks
            // API removes it when the activity stops.
            host.remoteConfig.fetchAndActivate().addOnCompleteListener(host, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        host.versionText = host.remoteConfig.getString("current_version");
                        host.adMode = host.remoteConfig.getString("current_adstate");
                        host.packageLink = host.remoteConfig.getString("current_link");
                        host.saveSettings();
                        host.showUpdateDialog();
                    } else {
                        // A missing "disApp" key, or any value other than "false", leaves the
                        // update dialog unshown. A failed fetch also reaches the failure listener
                        // below, so saveSettings still runs then.
                        if (host.configPrefs.prefs.getString("disApp", null) != null) {
                            if (host.configPrefs.prefs.getString("disApp", null).equals("false")) {
                                try {
                                    host.version = host.prefs.getVersion();
                                    host.showUpdateDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).addOnCanceledListener(host, new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    host.saveSettings();
                }
            }).addOnFailureListener(host, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    host.saveSettings();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            host.saveSettings();
        }
    }
}

/*
 * Foreground service that watches the clipboard and, on each change, passes the copied text
 * through AdLoader.cleanInstagramUrl to a new WorkerThread paired with a MediaDownloader. onCreate
 * loads three token arrays from Secure.aux, builds the prefs and the AdManager client, and
 * registers the clip listener. onStartCommand creates the notification channel, registers the stop
 * receiver and enters the foreground with a stop action. A stop broadcast, onDestroy and
 * onTaskRemoved each run unregisterListeners and then stop the service.
 */
package transport.download;


import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import java.util.Objects;

import js.node.media.save.okhttp.http.HHttp;
import js.node.media.save.okhttp.utility.MyApplication;

import app.media.AdLoader;
import app.media.MediaDownloader;
import app.media.WorkerThread;

import remote.AdManager;
import remote.ServiceLocator;


public class ClipboardSaveService extends Service {

    /**
     * Filled in onCreate from Secure.aux(1), (2) and (3); arrays 1 and 3 go to MediaDownloader,
     * arrays 2 and 3 to WorkerThread.
     */
    public String[] secureTokens1;
    public String[] secureTokens2;
    public String[] secureTokens3;

    public AppPrefs prefs;
    public ClipboardManager clipboardManager;

    public AdManager apiClient;


    public ClipboardManager.OnPrimaryClipChangedListener clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            try {

                ClipData cd = clipboardManager.getPrimaryClip();
                // Only the first clip item is read; a clip with no items makes getItemAt(0) throw,
                // which the catch below absorbs.
                if (cd != null && cd.getItemAt(0).getText() != null) {
                    String url = cd.getItemAt(0).getText().toString();
                    String newUrl = AdLoader.cleanInstagramUrl(ClipboardSaveService.this, url);

                    if (MediaShareUtils.isNetworkConnected(ClipboardSaveService.this)) {
                        // Each text change starts its own thread, so copying the same text twice
                        // starts two workers.
                        new WorkerThread(ClipboardSaveService.this, secureTokens2, secureTokens3, apiClient, newUrl, new MediaDownloader(ClipboardSaveService.this, apiClient, secureTokens1, secureTokens3)).start();
                    } else {
                        MediaShareUtils.showNoConnectionToast(ClipboardSaveService.this);
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed so a bad clip cannot escape the clipboard
                // callback.
                e.printStackTrace();
            }
        }
    };
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The running flag in prefs is cleared before teardown.
            prefs.setServiceRunning(false);
            unregisterListeners();
            try {
                // stopSelf leads to onDestroy, which calls unregisterListeners again; the nulled
                // stopReceiver makes that second pass skip unregistering.
                stopSelf();
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void unregisterListeners() {
        try {
            // clipboardManager stays null if getSystemService returned null or onCreate threw
            // before assigning it.
            if (clipboardManager != null) {
                clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (stopReceiver != null) {
                this.unregisterReceiver(stopReceiver);
                // Nulling the field keeps later calls from unregistering the same receiver twice.
                stopReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded before the try block, so the tokens are set even if later setup throws.
        secureTokens1 = Secure.aux(1);
        secureTokens2 = Secure.aux(2);
        secureTokens3 = Secure.aux(3);
        try {
            prefs = new AppPrefs(this);
            apiClient = ServiceLocator.getInstance(this).create(AdManager.class);
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        try {
            stopSelf();
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("stop", false)) {
            stopSelf();
        }

        Application application = MyApplication.getInstance();
        // Throws NullPointerException before any notification work if MyApplication has no
        // instance.
        Objects.requireNonNull(application);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // From API 26 a notification needs a channel. "SaveDownload" must match the
                // channel id given to the builder below.
                NotificationChannel channel = new NotificationChannel("SaveDownload", "Download", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Fast Save");
                channel.enableVibration(false);
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent notificationIntent = new Intent(this, HHttp.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens HHttp; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
        // existing HHttp instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        registerReceiver(stopReceiver, new IntentFilter("stopservice"));


        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "SaveDownload");
            builder.setContentTitle(getResources().getString(R.string.scon));
            builder.setContentText(getResources().getString(R.string.to));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.drawable.logo);
            builder.setOngoing(true);
            // Silent notification: no sound, default stream
            builder.setSound(null);
            builder.setOnlyAlertOnce(true);
            // A value of 0 turns off the default sound, vibration and lights.
            builder.setDefaults(0);
            builder.setContentIntent(pendingIntent);
            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.pink));
            String stopTitle = getResources().getString(R.string.stm);
            // The stop action broadcasts "stopservice", the action stopReceiver is registered for,
            // which ends the service.
            PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, new Intent("stopservice"), 0);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_stop, stopTitle, stopIntent));


            // Id 102 names the ongoing notification; stopForeground(true) in the stop paths
            // removes it.
            startForeground(102, builder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which the check at the top allows.
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task also tears the service down.
        super.onTaskRemoved(rootIntent);
        unregisterListeners();
        try {
            stopSelf();
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in for Firebase (not served on Maven Central), under Firebase's own names.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;

/**
 * Remote Config: defaults from an XML resource (entry/key/value), and on fetchAndActivate the
 * values of the local settings file remote_config.properties.
 */
public class FirebaseRemoteConfig {
    public final Executor executor = Executors.newSingleThreadExecutor();
    public FirebaseRemoteConfigSettings settings;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public void setDefaults(int xmlResource) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlResource)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are loaded and made active at once on the calling thread, and every successful read
     * reports true; Firebase fetches asynchronously and reports false when the fetched values were
     * already active.
     */
    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            fetched.load(in);
        } catch (Exception e) {
            return Task.failed(e);
        }
        for (String name : fetched.stringPropertyNames()) {
            active.put(name, fetched.getProperty(name));
        }
        return Task.succeeded(true);
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}

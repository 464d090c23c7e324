/*
 * Stand-in for the app's Secure class, whose real values the native library FastSave hides.
 * Nothing hidden is decoded here: every value comes from stubs/resources/secure.properties, where
 * the URLs point at the stand-in server on this machine (its port is the system property
 * "stub.port") and the field names are neutral invented ones.
 */
package com.avalon.quicksave.data;

import java.io.InputStream;
import java.util.Properties;

public final class Secure {
    private static Properties values;

    private static synchronized String value(String key) {
        if (values == null) {
            values = new Properties();
            try (InputStream in = Secure.class.getResourceAsStream("/secure.properties")) {
                values.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("secure.properties missing", e);
            }
        }
        String v = values.getProperty(key);
        return v == null ? null : v.replace("{server}", "http://localhost:" + System.getProperty("stub.port", "8765"));
    }

    /** A string value. */
    public static String Aux(int i) {
        return value("s." + i);
    }

    /** The same table as Aux. */
    public static String get(int i) {
        return Aux(i);
    }

    public static String getUrl(int i) {
        return value("url." + i);
    }

    public static String getRequestPath(int i) {
        return value("path." + i);
    }

    /** A comma-separated list of values. */
    public static String[] aux(int i) {
        return value("a." + i).split(",", -1);
    }

    public static String[] getConfigKey(int i) {
        return aux(i);
    }
}

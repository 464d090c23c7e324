/*
 * Answers measurement configuration questions for one app context from three sources. Per-app
 * string overrides come from a ConfigSource and are parsed and handed to each FlagCache's resolve.
 * Boolean meta-data entries come from the app's manifest through the package manager, and platform
 * system properties are reached by reflection. Missing or unparsable overrides fall back to
 * resolve(null), and missing meta-data falls back to a per-method default. readMetadataBoolean
 * alone reports absence as null.
 */
package app.measurement;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import app.common.Trace;
import app.packages.PackageInfoLookup;

public final class EventDatabase extends ComponentBase {
    /**
     * Source of string overrides, looked up by the caller's app key and the flag's key. It is a
     * public field, so it can be replaced after construction.
     */
    public ConfigSource provider;
    /**
     * Null until isMeasurementEnabled first runs. An absent meta-data entry is stored as FALSE, so
     * the bundle is read only once for this.
     */
    public Boolean measurementEnabledCache;
    public Boolean cachedFlag;

    public EventDatabase(AppContext appContext) {
        super(appContext);
        this.provider = ConfigSources.DEFAULT;
    }

    /**
     * Resolves LONG_DEFAULT with no override value.
     */
    public static final long defaultLongFlag() {
        return ((Long) ConfigFlags.LONG_DEFAULT.resolve(null)).longValue();
    }

    /**
     * Example: a service version of 201500 or above gives 100. A lower version gives 100 only when
     * the override is explicitly FALSE, and 25 when it is null or TRUE.
     */
    public final int getMaxEventsPerBatch() {
        EventNames eventNames = owner.getEventNames();
        Boolean boolEvaluateMeasurement = eventNames.owner.getFlags().enabledOverride;
        if (eventNames.getServiceVersion() >= 201500 || (boolEvaluateMeasurement != null && !boolEvaluateMeasurement.booleanValue())) {
            return 100;
        }
        return 25;
    }

    /**
     * Fixed at one minute; owner is only checked for null.
     */
    public final long getSessionTimeout() {
        Objects.requireNonNull(owner);
        return 60000L;
    }

    /**
     * A null key, an empty or missing value and an unparsable value such as "12x" all end in
     * flag.resolve(null). Only a parsed number is passed to resolve, and resolve's result is what
     * is returned.
     */
    public final long getLongFlag(String str, FlagCache flag) {
        if (str != null) {
            String value = this.provider.getValue(str, flag.key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return ((Long) flag.resolve(Long.valueOf(Long.parseLong(value)))).longValue();
                } catch (NumberFormatException unused) {
                    return ((Long) flag.resolve(null)).longValue();
                }
            }
        }
        return ((Long) flag.resolve(null)).longValue();
    }

    /**
     * Same lookup and fallback as getLongFlag, but parsed with Integer.parseInt, so a value beyond
     * int range also falls back.
     */
    public final int getIntFlag(String str, FlagCache flag) {
        if (str != null) {
            String value = this.provider.getValue(str, flag.key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return ((Integer) flag.resolve(Integer.valueOf(Integer.parseInt(value)))).intValue();
                } catch (NumberFormatException unused) {
                    return ((Integer) flag.resolve(null)).intValue();
                }
            }
        }
        return ((Integer) flag.resolve(null)).intValue();
    }

    /**
     * Same scheme with Double.parseDouble, which also accepts strings such as "NaN" and passes
     * them on.
     */
    public final double getDoubleFlag(String str, FlagCache flag) {
        if (str != null) {
            String value = this.provider.getValue(str, flag.key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return ((Double) flag.resolve(Double.valueOf(Double.parseDouble(value)))).doubleValue();
                } catch (NumberFormatException unused) {
                    return ((Double) flag.resolve(null)).doubleValue();
                }
            }
        }
        return ((Double) flag.resolve(null)).doubleValue();
    }

    public final boolean isMeasurementEnabled() {
        if (this.measurementEnabledCache == null) {
            Boolean boolReadMetadataBoolean = readMetadataBoolean("app_measurement_lite");
            this.measurementEnabledCache = boolReadMetadataBoolean;
            if (boolReadMetadataBoolean == null) {
                this.measurementEnabledCache = Boolean.FALSE;
            }
        }
        // When the owner is not a service this is true whatever the meta-data says. Otherwise the
        // app_measurement_lite entry decides.
        return this.measurementEnabledCache.booleanValue() || !owner.isService;
    }

    public final boolean getBooleanFlag(String str, FlagCache flag) {
        if (str == null) {
            return ((Boolean) flag.resolve(null)).booleanValue();
        }
        String value = this.provider.getValue(str, flag.key);
        // Only the exact string "1" becomes TRUE; "true" or "0" both pass FALSE to resolve.
        return TextUtils.isEmpty(value) ? ((Boolean) flag.resolve(null)).booleanValue() : ((Boolean) flag.resolve(Boolean.valueOf("1".equals(value)))).booleanValue();
    }

    /**
     * Returns null both when the bundle cannot be loaded and when the key is absent. A present
     * non-boolean value reads as false through Bundle.getBoolean.
     */
    public final Boolean readMetadataBoolean(String str) {
        Trace.checkKey(str);
        Bundle bundleReadMetadataBundle = readMetadataBundle();
        if (bundleReadMetadataBundle == null) {
            owner.getLog().error.log("Failed to load metadata: Metadata bundle is null");
            return null;
        }
        if (bundleReadMetadataBundle.containsKey(str)) {
            return Boolean.valueOf(bundleReadMetadataBundle.getBoolean(str));
        }
        return null;
    }

    /**
     * An absent entry counts as not deactivated.
     */
    public final boolean isCollectionDeactivated() {
        Objects.requireNonNull(owner);
        Boolean boolReadMetadataBoolean = readMetadataBoolean("firebase_analytics_collection_deactivated");
        return boolReadMetadataBoolean != null && boolReadMetadataBoolean.booleanValue();
    }

    /**
     * Clamps the flag to the range i to i2. For 500 to 2000, 3000 becomes 2000 and 100 becomes
     * 500. The result assumes i is not above i2.
     */
    public final int getClampedIntFlag(String str, FlagCache flag, int i, int i2) {
        return Math.max(Math.min(getIntFlag(str, flag), i2), i);
    }

    public final int getBatchSizeLimit(String str) {
        return getClampedIntFlag(str, ConfigFlags.BATCH_SIZE_FLAG, 500, 2000);
    }

    public final String getSystemProperty(String str, String str2) {
        String str3;
        try {
            // The platform SystemProperties class is reached by reflection. Each caught failure is
            // logged and gives the caller's default.
            str3 = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, str, str2);
            // If the reflected call returns null this throws NullPointerException, which none of
            // the catches below handle.
            Objects.requireNonNull(str3, "null reference");
            return str3;
        } catch (ClassNotFoundException e) {
            owner.getLog().error.logValue("Could not find SystemProperties class", e);
        } catch (NoSuchMethodException e2) {
            owner.getLog().error.logValue("Could not find SystemProperties.get() method", e2);
        } catch (IllegalAccessException e3) {
            owner.getLog().error.logValue("Could not access SystemProperties.get()", e3);
        } catch (InvocationTargetException e4) {
            owner.getLog().error.logValue("SystemProperties.get() threw an exception", e4);
        }
        return str2;
    }

    public final int getSamplingRate(String str) {
        // Sampling rate override, clamped to between 25 and 100.
        return getClampedIntFlag(str, ConfigFlags.SAMPLING_RATE_FLAG, 25, 100);
    }

    public final boolean isSamplingEnabled(String str) {
        // Reads the override directly without a FlagCache, so there is no default: anything but
        // "1", including a missing value, means disabled.
        return "1".equals(this.provider.getValue(str, "measurement.event_sampling_enabled"));
    }

    public final boolean isAdIdCollectionEnabled() {
        Boolean boolReadMetadataBoolean = readMetadataBoolean("google_analytics_adid_collection_enabled");
        // Unlike collection deactivation, an absent entry here means enabled; only an explicit
        // false disables it.
        return boolReadMetadataBoolean == null || boolReadMetadataBoolean.booleanValue();
    }

    public final Bundle readMetadataBundle() {
        try {
            if (owner.context.getPackageManager() == null) {
                owner.getLog().error.log("Failed to load metadata: PackageManager is null");
                return null;
            }
            // 128 is PackageManager.GET_META_DATA, without which metaData is not filled.
            // info.metaData can still be null when the app declares no meta-data, and
            // readMetadataBoolean then logs a null bundle.
            ApplicationInfo info = PackageInfoLookup.forContext(owner.context).getApplicationInfo(owner.context.getPackageName(), 128);
            if (info != null) {
                return info.metaData;
            }
            owner.getLog().error.log("Failed to load metadata: ApplicationInfo is null");
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            owner.getLog().error.logValue("Failed to load metadata: Package name not found", e);
            return null;
        }
    }

    public final boolean isScreenReportingEnabled() {
        Boolean boolReadMetadataBoolean = readMetadataBoolean("google_analytics_automatic_screen_reporting_enabled");
        // An absent entry means enabled, the same default as ad id collection.
        return boolReadMetadataBoolean == null || boolReadMetadataBoolean.booleanValue();
    }
}

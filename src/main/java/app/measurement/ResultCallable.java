/*
 * Runs one of three jobs chosen by kind, with appid and request cast to the types that job needs:
 * 0 fetches a bundle from a database, 1 returns an app instance id when consent allows, and any
 * other kind builds a config task.
 */
package app.measurement;

import java.util.Objects;
import java.util.concurrent.Callable;

import app.model.ConfigTask;

/**
 * BundleDatabase-accessing
 * InstanceId-accessing
 * Config-accessing
 */
public final class ResultCallable implements Callable {
    public final int kind;
    public final Object appid;
    public final Object request;

    public ResultCallable(
            Object appid, Object request, int kind) {
        this.kind = kind;
        this.appid = appid;
        this.request = request;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0 -> {
                // Kind 0 needs appid to be a DatabaseHolder and request a String key, or the casts
                // throw ClassCastException.
                DatabaseHolder databaseHolder = (DatabaseHolder) appid;
                // The helper is connected before its database field is read and checked.
                databaseHolder.helper.connect();
                BundleDatabase database = databaseHolder.helper.database;
                AnalyticsUploadController.requireComponent(database);
                return database.getBundle((String) request);
            }
            case 1 -> {
                AnalyticsUploadController controller = (AnalyticsUploadController) this.appid;
                AppRequest nextRequest = (AppRequest) request;
                String gmpAppId = nextRequest.appId;
                // A request without an app id fails here with a NullPointerException, before any
                // consent lookup.
                Objects.requireNonNull(gmpAppId, "null reference");
                ConsentStatus consentState = controller.getConsentState(gmpAppId);
                // The id is returned only if both the consent stored for the app and the consent
                // settings carried in the request grant analytics storage. If either denies it, a
                // warning is logged and null is returned, and updateAppRecord is never called.
                if (consentState.isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    ConsentStatus requestConsentState = ConsentStatus.fromSettings(nextRequest.consentSettings);
                    if (requestConsentState.isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        return ((AnalyticsUploadController) (this.appid)).updateAppRecord(nextRequest).getAppInstanceId();
                    }
                }
                ((AnalyticsUploadController) this.appid)
                        .getLogger()
                        .consentWarning
                        .warn("Analytics storage consent denied. Returning null app instance id");
                return null;
            }
            // Every kind other than 0 and 1 lands here, for example 2 or -1.
            default -> {
                AppConfigStore appConfigStore = (AppConfigStore) this.appid;
                String nextPlace = (String) request;
                androidx.appcompat.widget.prn_2 wrapper = new androidx.appcompat.widget.prn_2(appConfigStore, nextPlace);
                return new ConfigTask("internal.remoteConfig", wrapper);
            }
        }
    }
}

/*
 * Decides whether the installed com.android.vending package is new enough for install referrer
 * use, returning false and logging on any lookup failure.
 */
package app.measurement;

import app.content.ContextHolder;
import app.content.ContextHolders;

public final class InstallReferrerChecker {
    public final AppContext app;

    public InstallReferrerChecker(AnalyticsUploadController analyticsUploadController) {
        this.app = analyticsUploadController.appContext;
    }

    public final boolean isPlayStoreCompatible() {
        try {
            ContextHolder packageManagerWrapper = ContextHolders.forContext(app.context);
            if (packageManagerWrapper != null) {
                int playVersionCode = packageManagerWrapper.context.getPackageManager().getPackageInfo("com.android.vending", 128).versionCode;
                // Inclusive threshold: version code 80837300 passes, 80837299 fails.
                return playVersionCode >= 80837300;
            } else {
                app.getLogger().verboseLogger.log("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                return false;
            }
        } catch (Exception e) {
            // Covers a missing package, since getPackageInfo throws NameNotFoundException, and any
            // other failure; all are reported as not compatible.
            app.getLogger().verboseLogger.logException("Failed to retrieve Play Store version for Install Referrer", e);
            return false;
        }
    }
}

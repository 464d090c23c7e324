package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import com.unity3d.ads.R;

public final class PackageNameResolver {

    // Falls back to the app's own package name when the resource cannot be found.
    public static String getResourcePackage(Context context) {
        try {
            // This is the package that owns a bundled string resource, which can differ from the
            // app's own package name.
            return context.getResources()
                    .getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }
}

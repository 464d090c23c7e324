package app.model;

import android.net.Uri;

/** Helpers for Phenotype content URIs. */
public final class PhenotypeUris {
    /** Cache of Phenotype URIs by package. */
    public static final collection.LookupMap CACHE = new collection.LookupMap<>();

    /** Gets the Phenotype content URI of the measurement package; the argument is not used. */
    public static synchronized Uri getUri(String packageName) {
        Uri uri = (Uri) CACHE.getOrDefault("com.google.android.gms.measurement", null);
        if (uri == null) {
            String encode = String
                    .valueOf(Uri.encode("com.google.android.gms.measurement"));
            uri = Uri.parse(encode.length() != 0
                    ? "content://com.google.android.gms.phenotype/".concat(encode)
                    : new String("content://com.google.android.gms.phenotype/"));
            CACHE.put("com.google.android.gms.measurement", uri);
        }
        return uri;
    }
}

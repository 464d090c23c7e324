/*
 * Exposes a boolean flag, default false, that a FlagFactory creates once; each getValue call reads
 * it again.
 */
package app.model;

public final class MeasurementFlags implements BooleanFlag {

    public static final Flag flag = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement")).booleanFlag("measurement.upload.file_truncate_fix", false);

    @Override
    public final boolean getValue() {

        return (Boolean) flag.get();
    }
}

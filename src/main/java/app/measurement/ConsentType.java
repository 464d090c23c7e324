/*
 * Consent kinds with their wire strings. STATEMENT lists both constants in declaration order for
 * iteration.
 */
package app.measurement;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    ;
    public static final ConsentType[] STATEMENT;
    public final String value;

    static {

        STATEMENT = new ConsentType[]{AD_STORAGE, ANALYTICS_STORAGE};

    }

    ConsentType(String str) {
        this.value = str;
    }
}

/*
 * Defines one boolean flag at class load with default false; getValue casts the flag's current
 * value to Boolean and unboxes it.
 */
package app.model;

public final class ClickIdControlFlag implements FlagValue {
    public static final Flag FLAG;

    static {
        Flag flag = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement")).defineBoolean("measurement.client.click_identifier_control.dev", false);
        FLAG = flag;
    }

    @Override
    public final boolean getValue() {
        return ((Boolean) FLAG.get()).booleanValue();
    }
}

/*
 * Registers four flags on one FlagFactory at class load and keeps only the boolean
 * app_in_background_parameter flag, whose default is false. isEnabled unboxes that flag's current
 * value.
 */
package app.model;

/** FlagSource defs for measurement library. */
public final class MeasurementFlags2 implements FlagSource2 {
  public static final Flag flag;

  @Override
  public final boolean isEnabled() {
    return ((Boolean) flag.get()).booleanValue();
  }

  static {
    // getUri ignores its argument and returns the cached measurement package URI.
    FlagFactory factory = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement"));
    factory.createLongFlag("measurement.id.lifecycle.app_in_background_parameter", 0L);
    factory.createBooleanFlag("measurement.lifecycle.app_backgrounded_tracking", true);
    flag = factory.createBooleanFlag("measurement.lifecycle.app_in_background_parameter", false);
    factory.createLongFlag("measurement.id.lifecycle.app_backgrounded_tracking", 0L);
  }
}

/*
 * Defines one boolean collection flag, off by default, and reports its current value through
 * SyntheticDataSource on every call.
 */
package app.model;

public final class SyntheticDataFlag implements SyntheticDataSource {

   public static final Flag syntheticDataMitigation = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement"))
      .defineBoolean("measurement.collection.synthetic_data_mitigation", false);

   @Override
   public final boolean isSyntheticDataMitigationEnabled() { return (Boolean)syntheticDataMitigation.getValue(); }
}

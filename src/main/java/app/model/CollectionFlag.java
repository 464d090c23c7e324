/*
 * Defines four collection flags on one FlagFactory and exposes only the referrer-campaign boolean,
 * default false, as a FeatureToggle.
 */
package app.model;

public final class CollectionFlag implements FeatureToggle {

    public static final Flag lastDeepLinkReferrerCampaign;

    static {
        FlagFactory flags = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement"));
        // The results of this line, the next line and the defineLong below are dropped; only
        // lastDeepLinkReferrerCampaign keeps a handle.
        flags.defineBoolean("measurement.sdk.collection.enable_extend_user_property_size", true);
        flags.defineBoolean("measurement.sdk.collection.last_deep_link_referrer2", true);

        lastDeepLinkReferrerCampaign = flags.defineBoolean("measurement.sdk.collection.last_deep_link_referrer_campaign2", false);

        flags.defineLong("measurement.id.sdk.collection.last_deep_link_referrer2", 0L);
    }

    /**
     * Reads the flag's value on each call; nothing is cached in this class.
     */
    @Override
    public final boolean isEnabled() { return (Boolean)lastDeepLinkReferrerCampaign.getValue(); }
}

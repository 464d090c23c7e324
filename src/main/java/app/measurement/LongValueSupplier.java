package app.measurement;

import app.model.ConfigProvider2;

public final class LongValueSupplier implements ValueProvider {
    public static final LongValueSupplier INSTANCE;

    @Override
    public final Object get() {
        // Reading the flag makes sure the flag registry is initialized first
        final FlagCache key = ConfigFlags.DEFAULT_FLAG;
        final ConfigProvider2 cp = ConfigProvider2.INSTANCE;
        // Returns the flag value as is, with no conversion. Callers cast it to the type they
        // expect.
        return cp.getFlags().getValue();
    }

    static {
        INSTANCE = new LongValueSupplier();
    }
}

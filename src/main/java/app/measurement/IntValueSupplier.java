package app.measurement;

import app.model.AppConfig;

public final class IntValueSupplier implements ValueProvider {
    public static final IntValueSupplier INSTANCE;

    @Override
    public final Object get() {
        // Reading the flag makes sure the flag registry is initialized first
        final FlagCache key = ConfigFlags.DEFAULT_FLAG;
        final AppConfig ap = AppConfig.INSTANCE;
        // Narrowing the long flag value to int wraps any value outside int range.
        return (int) ap.getFlags().getLongValue();
    }

    static {
        INSTANCE = new IntValueSupplier();
    }
}

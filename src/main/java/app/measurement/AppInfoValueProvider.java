package app.measurement;

import app.model.AppServices;

public final class AppInfoValueProvider implements ValueProvider {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final AppInfoValueProvider INSTANCE = new AppInfoValueProvider();

    /**
     * Returns the flag's value.
     */
    @Override
    public final Object get() {
        // Reading the field makes sure Flags is initialized.
        FlagCache flag = Flags.appInfo;
        // Returns whatever AppServices holds at call time; nothing is cached here.
        return AppServices.instance.get().value();
    }
}

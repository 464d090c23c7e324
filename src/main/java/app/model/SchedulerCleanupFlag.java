/*
 * Defines one boolean flag at class load with default false; getValue casts the flag's current
 * value to Boolean and unboxes it.
 */
package app.model;

public final class SchedulerCleanupFlag implements TaskFlagValue {
    public static final Flag FLAG;

    static {
        Flag flag = new FlagFactory(PhenotypeUris.getUri("com.google.android.gms.measurement")).defineBoolean("measurement.scheduler.task_thread.cleanup_on_exit", false);
        FLAG = flag;
    }

    @Override
    public final boolean getValue() {
        return ((Boolean) FLAG.get()).booleanValue();
    }
}

package app.measurement;

public final class ScreenInfo {
    public final String screenName;
    public final String screenClass;
    public final long screenId;
    public final boolean isManual;
    public boolean pendingEngagement;
    public final long timestamp;

    /**
     * Short form that sets isManual to false and timestamp to zero. pendingEngagement always starts
     * false and is the only field that can change.
     */
    public ScreenInfo(String name, String className, long screenId) {
        this(name, className, screenId, false, 0L);
    }

    public ScreenInfo(String name, String screenClass, long screenId, boolean isManual, long timestamp) {
        this.screenName = name;
        this.screenClass = screenClass;
        this.screenId = screenId;
        this.pendingEngagement = false;
        this.isManual = isManual;
        this.timestamp = timestamp;
    }
}

package app.measurement;

public final class ScreenInfo {
    public final String name;
    public final String origin;
    public final long timestamp;
    public final boolean internal;
    public boolean processed;
    public final long ttl;

    /**
     * Short form that sets internal to false and ttl to zero. processed always starts false and is
     * the only field that can change.
     */
    public ScreenInfo(String name, String className, long timestamp) {
        this(name, className, timestamp, false, 0L);
    }

    public ScreenInfo(String name, String origin, long timestamp, boolean internal, long ttl) {
        this.name = name;
        this.origin = origin;
        this.timestamp = timestamp;
        this.processed = false;
        this.internal = internal;
        this.ttl = ttl;
    }
}

/*
 * Marker type with no methods; HeartbeatController only counts registered sinks.
 */
package heartbeat;

public interface HeartbeatSink {
}

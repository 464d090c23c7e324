/*
 * AutoValue record pairing one user agent with its list of date strings.
 */
package heartbeat;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class HeartbeatRecord {
    public abstract String getAgent();

    public abstract List<String> getDates();
}

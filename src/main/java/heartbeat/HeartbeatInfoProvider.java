/*
 * Supplies heartbeat info asynchronously, as a Task resolving to a string.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartbeatInfoProvider {
    Task<String> getHeartbeatInfo();
}

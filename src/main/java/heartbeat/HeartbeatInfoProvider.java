package heartbeat;

import tasks.TaskResult;

/**
 * Resolves to the encoded heartbeat payload, or "" when offline.
 */
public interface HeartbeatInfoProvider {
    TaskResult<String> getHeartbeatInfo();
}

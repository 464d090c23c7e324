/*
 * Shared factory that names each thread "heartbeat-information-executor"; HeartbeatController
 * passes INSTANCE to its pool.
 */
package heartbeat;

import java.util.concurrent.ThreadFactory;

public final class HeartbeatThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(final Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    public static final HeartbeatThreadFactory INSTANCE = new HeartbeatThreadFactory();
}

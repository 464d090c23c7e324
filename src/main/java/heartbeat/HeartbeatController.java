/*
 * Coordinates heartbeat collection. A fresh HeartbeatStorage is built on every storeProvider.get,
 * and all work runs on one background executor. flushHeartbeats schedules a kind-0 HeartbeatTask
 * that records the current time and user agent. getHeartbeatInfo schedules a
 * HeartbeatPayloadBuilder that drains storage into an encoded string. Both tasks lock this
 * controller, so storing and draining never interleave.
 */
package heartbeat;

import network.NetworkUtils;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import provider.ProviderSupplier;

import platform.HeartbeatInfo;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatController implements HeartbeatInfoProvider, HeartbeatProvider {

    public static final int DEFAULT_FLAG = 0;

    public final ProviderSupplier<HeartbeatStorage> storeProvider;

    public final Set<HeartbeatSink> sinks;

    public final Executor executor;

    public final ProviderSupplier<HeartbeatInfo> infoProvider;

    public final Context context;

    public HeartbeatController(final Context context, final String persistenceKey, final Set<HeartbeatSink> sinks, final ProviderSupplier<HeartbeatInfo> infoProvider) {
        final ProviderSupplier<HeartbeatStorage> storeProvider = () -> new HeartbeatStorage(context, persistenceKey);
        // Core size 0, max 1 and an unbounded queue make tasks run one at a time on at most one
        // thread, which exits after 30 idle seconds.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            DEFAULT_FLAG, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            HeartbeatThreadFactory.INSTANCE
        );
        this.storeProvider = storeProvider;
        this.sinks = sinks;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.context = context;
    }

    public Task<Void> flushHeartbeats() {
        // With no sinks or no network, nothing is stored and an already-complete task with a null
        // result is returned.
        if (this.sinks.size() <= DEFAULT_FLAG) return Tasks.forResult(null);
        if (!NetworkUtils.isAvailable(context)) return Tasks.forResult(null);
        return Tasks.call(this.executor, new HeartbeatTask(this, DEFAULT_FLAG));
    }

    @Override
    public Task<String> getHeartbeatInfo() {
        // Without network, stored heartbeats stay in place and the result is an empty string.
        if (!NetworkUtils.isAvailable(context)) return Tasks.forResult("");
        return Tasks.call(this.executor, new HeartbeatPayloadBuilder(this));
    }

}

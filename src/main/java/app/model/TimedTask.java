/*
 * A Runnable base class that records wall-clock and elapsed-realtime start times when it is built.
 * When run, it calls the subclass's execute unless its LogSink has already finished. Any exception
 * goes to the sink's report, with the quiet flag, and then onFinished is called.
 */
package app.model;

import android.os.RemoteException;
import android.os.SystemClock;

import java.util.Objects;

public abstract class TimedTask implements Runnable {

    public final LogSink owner;
    public final long startTimeMillis;
    public final long startElapsedRealtime;
    public final boolean quiet;

    public TimedTask(LogSink logSink, boolean z) {

        owner = logSink;

        Objects.requireNonNull(logSink);

        startTimeMillis = System.currentTimeMillis();
        startElapsedRealtime = SystemClock.elapsedRealtime();
        quiet = z;
    }

    public abstract void execute() throws RemoteException;

    @Override
    public final void run() {

        // A finished owner means execute is skipped and only the onFinished hook runs.
        if (owner.finished) {

            onFinished();
            return;
        }
        try {

            execute();
        } catch (Exception e) {

            owner.report(e, false, quiet);
            onFinished();
        }
    }

    /**
     * Hook called when the owner has already finished or execute throws, but not after a
     * successful execute; empty by default.
     */
    public void onFinished() {
    }
}

/*
 * Runs work on two background threads that are created on first use: a worker thread that drains a
 * PriorityBlockingQueue and a network thread that drains a FIFO LinkedBlockingQueue. Each post
 * method checks initialization, wraps the job in ScheduledTask2 with an error label, then adds it
 * and starts or wakes the matching thread under threadLock. runAndWait lets a caller block until a
 * posted command fills an AtomicReference. clearDelegate and flushDelegate act as checks that the
 * current thread is the worker or the network thread.
 */
package app.measurement;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunner extends LifecycleComponent {
    public static final AtomicLong threadCounter;

    /**
     * Guards the thread fields and the queue adds, so concurrent first posts start only one thread
     * of each kind.
     */
    public final Object threadLock = new Object();

    public final Semaphore connectionPermits = new Semaphore(2);

    public final PriorityBlockingQueue workerQueue = new PriorityBlockingQueue();

    public final BlockingQueue networkQueue = new LinkedBlockingQueue();

    public final Thread.UncaughtExceptionHandler workerExceptionHandler = new ThreadExceptionHandler(this, "Thread death: Uncaught exception on worker thread");

    public final Thread.UncaughtExceptionHandler networkExceptionHandler = new ThreadExceptionHandler(this, "Thread death: Uncaught exception on network thread");

    public WorkerThread workerThread;

    public WorkerThread networkThread;


    @Override
    public final void clearDelegate() {
        // Throws unless it is called on the worker thread; before that thread exists, every caller
        // fails.
        if (Thread.currentThread() != this.workerThread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public final void postToNetwork(final Runnable runnable) throws IllegalStateException {
        this.checkInitialized();

        final ScheduledTask2 task = new ScheduledTask2(this, runnable, false, "Task exception on network thread");

        synchronized (this.threadLock) {
            // The task is added before the thread is started or woken, so the thread finds it the
            // next time it looks at the queue.
            this.networkQueue.add(task);

            WorkerThread workerThread;
            if ((workerThread = this.networkThread) == null) {
                (this.networkThread = new WorkerThread(this, "Measurement Network", this.networkQueue)).setUncaughtExceptionHandler(this.networkExceptionHandler);

                this.networkThread.start();
            } else {
                // wake the thread to consume newly added elements
                synchronized (workerThread.lock) {
                    workerThread.lock.notifyAll();
                }
            }
        }
    }

    public final void postToWorker(final Runnable runnable) throws IllegalStateException {
        this.checkInitialized();

        Objects.requireNonNull(runnable, "null reference");

        this.enqueueWorker(new ScheduledTask2(this, runnable, false, "Task exception on worker thread"));
    }

    public final Object runAndWait(final AtomicReference holder, final long timeoutMs, final String label, final Runnable command) {
        synchronized (holder) {
            // Posting while holding holder's monitor means a command that synchronizes on holder
            // to set it and notify cannot do so until wait below releases the monitor, so the
            // wakeup is not lost.
            this.owner.getServiceRegistry().postToWorker(command);

            try {
                // Returns after a notify or after timeoutMs; per Object.wait, a timeout of 0 waits
                // with no limit.
                holder.wait(timeoutMs);
            } catch (InterruptedException ex) {
                final ScopedLogger warnLogger = this.owner.getLogger().warnLogger;

                String concat;
                if (label.length() != 0) {
                    // For a label "app id" this gives "Interrupted waiting for app id"; an empty
                    // label leaves only the prefix.
                    concat = "Interrupted waiting for ".concat(label);
                } else {
                    concat = new String("Interrupted waiting for ");
                }

                warnLogger.log(concat);
                return null;
            }
        }

        // A null here is reported as a timeout, including when the command ran but stored null.
        final Object op = holder.get();
        if (op == null) {
            final ScopedLogger warnLogger2 = this.owner.getLogger().warnLogger;

            String concat2;
            if (label.length() != 0) {
                concat2 = "Timed out waiting for ".concat(label);
            } else {
                concat2 = new String("Timed out waiting for ");
            }

            warnLogger2.log(concat2);
        }

        return op;
    }

    public final boolean isOnWorkerThread() {
        return (Thread.currentThread() == this.workerThread);
    }

    @Override
    public final boolean shouldSkipInit() {
        return false;
    }

    @Override
    public final void flushDelegate() {
        if (Thread.currentThread() != this.networkThread) {
            throw new IllegalStateException("Call expected from network thread");
        }
    }

    public final Future submit(final Callable callable) throws IllegalStateException {
        this.checkInitialized();

        final ScheduledTask2 task = new ScheduledTask2(this, callable, false);

        // On the worker thread the callable runs at once instead of being queued, because a caller
        // there that waits on the Future would block the only thread that could run it.
        if (Thread.currentThread() == this.workerThread) {
            // Running inline puts this callable ahead of anything already queued, so that case is
            // logged.
            if (!this.workerQueue.isEmpty()) {
                ScopedLogger warnLogger = this.owner.getLogger().warnLogger;

                warnLogger.log("Callable skipped the worker queue.");
            }
            task.run();
        } else {
            this.enqueueWorker(task);
        }

        return task;
    }

    public final void enqueueWorker(final ScheduledTask2 task) {
        synchronized (this.threadLock) {
            this.workerQueue.add(task);

            WorkerThread workerThread;
            // The worker thread is created and started on the first enqueue; later enqueues only
            // wake it.
            if ((workerThread = this.workerThread) == null) {
                (this.workerThread = new WorkerThread(this, "Measurement Worker", this.workerQueue)).setUncaughtExceptionHandler(this.workerExceptionHandler);

                this.workerThread.start();
            } else {
                // wake the worker thread to consume newly added elements
                synchronized (workerThread.lock) {
                    workerThread.lock.notifyAll();
                }
            }
        }
    }

    public final void postAtFront(final Runnable runnable) throws IllegalStateException {
        this.checkInitialized();

        // Unlike postToWorker, this passes true as the third ScheduledTask2 argument;
        // ScheduledTask2's ordering decides where the task lands in workerQueue.
        this.enqueueWorker(new ScheduledTask2(this, runnable, true, "Task exception on worker thread"));
    }

    static {
        threadCounter = new AtomicLong(Long.MIN_VALUE);
    }

    public TaskRunner(final AppContext context) {
        super(context);
    }
}

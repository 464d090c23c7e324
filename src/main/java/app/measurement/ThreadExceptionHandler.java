/*
 * Handles uncaught exceptions for a TaskRunner by logging the throwable to the host's error logger
 * under threadName, the name fixed at construction, not the failing thread's own name. The method
 * is synchronized, so calls on one handler log one at a time.
 */
package app.measurement;

public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final TaskRunner owner;
    public final String threadName;

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final synchronized void uncaughtException(Thread thread, Throwable e) {
        this.owner.host.getLogger().errorLogger.logOne(this.threadName, e);
    }

    public ThreadExceptionHandler(TaskRunner taskRunner, String threadName) {
        this.owner = taskRunner;
        this.threadName = threadName;
    }
}

/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskUtils {
    /** Runs the callable on the executor. */
    public static <T> void call(Executor executor, Callable<T> callable) {
        executor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}

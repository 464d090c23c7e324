/*
 * Stand-in for the Tasks API of Google Play services, which Firebase uses (not served on Maven Central).
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    /** Runs the callable on the executor. */
    public static <T> void call(Executor executor, Callable<T> callable) {
        // Swallows errors; returns no Task.
        executor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}

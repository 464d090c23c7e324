/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A finished task; listeners run on the main thread. */
public final class TaskResult<T> {
    private final Exception error;

    private TaskResult(Exception error) {
        this.error = error;
    }

    public static <T> TaskResult<T> succeeded(T result) {
        return new TaskResult<>(null);
    }

    public static <T> TaskResult<T> failed(Exception error) {
        return new TaskResult<>(error);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public TaskResult<T> addOnCompleteListener(Activity activity, CompletionListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public TaskResult<T> addOnCanceledListener(Activity activity, CancelListener listener) {
        return this;
    }

    public TaskResult<T> addOnFailureListener(Activity activity, ExceptionListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
        }
        return this;
    }
}

/*
 * Stand-in for the Tasks API of Google Play services, which Firebase uses (not served on Maven Central).
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A finished task; listeners run on the main thread. */
public final class Task<T> {
    private final Exception error;

    private Task(Exception error) {
        this.error = error;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(null);
    }

    public static <T> Task<T> failed(Exception error) {
        return new Task<>(error);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * Ignores the activity; Play services unhooks the listener when it stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
        }
        return this;
    }
}

/*
 * Stand-in for the Tasks API of Google Play services, which Firebase uses (not served on Maven Central).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

/*
 * Stand-in for Firebase (not served on Maven Central), under the name the code uses.
 */
package tasks;

public interface CompletionListener<T> {
    void onComplete(TaskResult<T> task);
}

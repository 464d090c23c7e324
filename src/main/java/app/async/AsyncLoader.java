/*
 * Declares loading a value of a given type, reported through a ResultCallback.
 */
package app.async;

import java.util.concurrent.Executor;

public interface AsyncLoader {
  <T> void load(Class<T> type, Executor executor, ResultCallback<? super T> callback);
}

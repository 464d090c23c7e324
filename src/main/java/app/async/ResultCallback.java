/*
 * Declares one callback that receives an AsyncResult carrying a T.
 */
package app.async;

public interface ResultCallback<T> {
  void deliver(AsyncResult<T> value);
}

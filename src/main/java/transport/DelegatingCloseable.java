/*
 * Closing casts this to COR_2 and closes the t.aUM_2 handle returned by cOC.get().
 */
package transport;

import java.io.Closeable;
import java.io.IOException;

public abstract class DelegatingCloseable implements Closeable {

  @Override
  public void close() throws IOException {
    t.aUM_2 resourceHandle = (t.aUM_2) ((transport.COR_2) this).cOC.get();
    resourceHandle.close();

  }
}

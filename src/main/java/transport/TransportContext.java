/*
 * Immutable value of a backend name, an extras byte array and a priority; AutoValue generates the
 * concrete class, its builder and equality, while the final toString here takes the place of the
 * generated one.
 */
package transport;

import android.util.Base64;

import com.google.auto.value.AutoValue;

import com.google.android.datatransport.Priority;

@AutoValue
public abstract class TransportContext {
  /**
   * Priority starts as Priority.DEFAULT, so build() has a priority even without setPriority. A
   * later setPriority call replaces it.
   */
  public static Builder builder() {
    return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
  }

  public abstract String backendName();

  public abstract byte[] extras();

  public abstract Priority priority();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setBackendName(String backendName);

    public abstract Builder setExtras(byte[] extras);

    public abstract Builder setPriority(Priority priority);

    public abstract TransportContext build();
  }

  @Override
  public final String toString() {
    String backendName = backendName();
    Priority priority = priority();
    byte[] extras = extras();
    // Null extras print as an empty string; other bytes print as Base64 with flag 2 (NO_WRAP), so
    // the result stays on one line, e.g. TransportContext(b, DEFAULT, AQI=) for the bytes 1, 2.
    return String.format("TransportContext(%s, %s, %s)", backendName, priority, extras == null ? "" : Base64.encodeToString(extras, 2));
  }
}

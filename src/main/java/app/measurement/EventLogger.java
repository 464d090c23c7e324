/*
 * Callback that receives a response's tag, status code, any throwable, raw bytes and headers.
 */
package app.measurement;

import java.util.Map;

public interface EventLogger {
    void onResponse(String tag, int responseCode, Throwable throwable, byte[] data, Map headers);
}

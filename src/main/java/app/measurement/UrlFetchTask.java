/*
 * Runnable that performs one HTTP GET-style fetch of a URL on whatever thread runs it. Every
 * outcome, whether body, IOException or other throwable, goes to notifyResult with the status code
 * and headers read so far. notifyResult posts a NotifyResultTask built from this task to the
 * worker through the owner's service registry.
 */
package app.measurement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import app.common.Trace;
import app.network.ResponseListener;

public final class UrlFetchTask implements Runnable {
    public final ServiceComponent owner;
    public final URL url;
    public final ResponseListener listener;

    public UrlFetchTask(ServiceComponent serviceComponent, String appId, URL url, ResponseListener listener) {
        this.owner = serviceComponent;
        // The app id must be non-empty but is not stored.
        Trace.checkNotEmpty(appId);
        this.url = url;
        this.listener = listener;
    }

    public final void notifyResult(int responseCode, Exception exception, byte[] body, Map<String, List<String>> headers) {
        owner.owner.getServiceRegistry().postToWorker(new NotifyResultTask(this, responseCode, exception, body, headers));
    }

    @Override
    public final void run() {
        owner.flushDelegate();
        HttpURLConnection connection = null;
        Map<String, List<String>> headers = null;
        int responseCode = 0;
        byte[] body;
        try {
            URLConnection connection2 = url.openConnection();
            if (!(connection2 instanceof HttpURLConnection)) {
                throw new IOException("Failed to obtain HTTP connection");
            }
            connection = (HttpURLConnection) connection2;
            connection.setDefaultUseCaches(false);
            // Connect and read timeouts are 60 and 61 seconds.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(61000);
            // Redirects are not followed, so a 3xx status and its headers are reported as-is.
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            responseCode = connection.getResponseCode();
            headers = connection.getHeaderFields();

            InputStream inputStream = null;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // For an error status such as 404, HttpURLConnection throws here, so the
                // IOException branch reports 404 and the headers with a null body.
                inputStream = connection.getInputStream();
                byte[] chunk = new byte[1024];

                while (true) {
                    int bytesRead = inputStream.read(chunk);
                    if (bytesRead <= 0) {
                        break;
                    }

                    buffer.write(chunk, 0, bytesRead);
                }

                body = buffer.toByteArray();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // Disconnect, report the exception with whatever code and headers were read (0 and
            // null if it failed before the response), then stop.
            if (connection != null) {
                connection.disconnect();
            }
            notifyResult(responseCode, e, null, headers);
            return;
        } catch (Throwable t) {
            // Any other throwable is reported without exception or body and then rethrown to the
            // caller of run.
            if (connection != null) {
                connection.disconnect();
            }
            notifyResult(responseCode, null, null, headers);
            throw t;
        }
        connection.disconnect();
        notifyResult(responseCode, null, body, headers);
    }
}

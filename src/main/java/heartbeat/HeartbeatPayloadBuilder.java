/*
 * Holding the controller's lock means a heartbeat stored by HeartbeatTask cannot slip in between
 * the read and the delete. The result is {"heartbeats":[{"agent":…,"dates":[…]}],"version":"2"},
 * gzipped then base64-encoded.
 */
package heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drains the stored heartbeats into a gzipped, base64-encoded JSON payload.
 */
public final class HeartbeatPayloadBuilder implements Callable {
    public HeartbeatPayloadBuilder(final HeartbeatController owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        synchronized (owner) {
            final HeartbeatStorage storage = owner.storeProvider.get();
            final List<HeartbeatRecord> records = storage.getAllHeartbeats();
            // Records are removed before encoding, so an exception below leaves storage already
            // empty.
            storage.deleteAllHeartbeats();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < records.size(); ++i) {
                final HeartbeatRecord record = records.get(i);
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("agent", record.getAgent());
                jsonObject.put("dates", new JSONArray(record.getDates()));
                jsonArray.put(jsonObject);
            }
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("heartbeats", jsonArray);
            jsonObject2.put("version", "2");
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 11 = URL_SAFE | NO_WRAP | NO_PADDING
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
                 GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                // Bytes pass through gzip first, and its output feeds the base64 stream.
                gzipOutputStream.write(jsonObject2.toString().getBytes("UTF-8"));
            }
            // Read only after try-with-resources has closed gzip and then base64, so the gzip
            // trailer and the final base64 characters are already in the buffer.
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    /**
     * Controller whose storage is drained and whose monitor is held during the drain.
     */
    public final HeartbeatController owner;
}

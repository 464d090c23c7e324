/*
 * Each branch locks its own target. Kind 0 therefore never runs alongside HeartbeatPayloadBuilder
 * on the same controller, and reads of one HeartbeatFile run one at a time.
 */
package heartbeat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import storage.HeartbeatFile;
import storage.HeartbeatJsonParser;

/**
 * Kind 0 stores a heartbeat for a {@link HeartbeatController}; any other kind
 * reads and parses the JSON file described by a {@link HeartbeatFile}.
 */
public final class HeartbeatTask implements Callable {
    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0: {
                final HeartbeatController controller = (HeartbeatController) this.target;
                synchronized (controller) {
                    // Stores the current wall-clock milliseconds with the agent from infoProvider;
                    // this branch always returns null.
                    controller.storeProvider.get().storeHeartbeat(System.currentTimeMillis(), controller.infoProvider.get().getUserAgent());
                    return null;
                }
            }
            default: {
                final HeartbeatFile file = (HeartbeatFile) this.target;
                synchronized (file) {
                    FileInputStream stream = null;
                    try {
                        stream = file.context.openFileInput(file.fileName);
                        // Sizes the buffer from available() and fills it with a single read call
                        // before decoding it as UTF-8.
                        final int available = stream.available();
                        final byte[] bytes = new byte[available];
                        stream.read(bytes, 0, available);
                        return HeartbeatJsonParser.parse(new JSONObject(new String(bytes, "UTF-8")));
                    } catch (JSONException | FileNotFoundException e) {
                        return null;
                    } finally {
                        // stream stays null if openFileInput threw, so only a stream that was
                        // opened gets closed.
                        if (stream != null) {
                            stream.close();
                        }
                    }
                }
            }
        }
    }

    public HeartbeatTask(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * 0 selects the store branch and any other value the file branch. target must match that
     * branch's type, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;
}

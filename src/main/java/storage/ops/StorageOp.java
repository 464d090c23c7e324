/*
 * Lets one small class serve as several callbacks at once: each shared constant carries a kind
 * number, and apply and parse switch on it. The choices are a database query, a lock-timeout
 * error, a row check, blob joining, report JSON encoding, or one of three JSON readers. then,
 * extract and handle never look at kind, so every instance behaves the same there. Callers must
 * pass an argument of the type the chosen branch casts to; any other type fails with
 * ClassCastException.
 */
package storage.ops;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;

import config.Settings;

import defaults.Defaults;

import encoder.JsonEncoder;

import format.DataFormat;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lock.LockTimeoutException;

import model.FileEntry;
import model.Report;

import platform.VersionInfo;

import provider.DeferredProvider;
import provider.ProviderSupplier;

import report.ReportJsonParser;

import serial.ReportSerializer;

import store.CursorOps;
import store.Event;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import text.StringUtil;

public final class StorageOp implements Event.StoreFunction, VersionInfo.VersionExtractor, DeferredProvider.Handler, ReportJsonParser.ObjectParser, SuccessContinuation {
    /**
     * apply handles kinds 1 to 5, and parse handles 6 to 8 (6 through its default branch). The
     * names of 9 to 11 match extract, then and handle, which ignore kind.
     */
    public static final StorageOp CONTEXTS_QUERY = new StorageOp(1);
    public static final StorageOp LOCK_TIMEOUT = new StorageOp(2);
    public static final StorageOp HAS_ROWS = new StorageOp(3);
    public static final StorageOp CONCAT_BLOBS = new StorageOp(4);
    public static final StorageOp REPORT_BYTES = new StorageOp(5);
    public static final StorageOp PARSE_ENTRY = new StorageOp(6);
    public static final StorageOp PARSE_RECORD = new StorageOp(7);
    public static final StorageOp PARSE_FILE = new StorageOp(8);
    public static final StorageOp MIN_SDK_VERSION = new StorageOp(9);
    public static final StorageOp EMPTY_RESULT = new StorageOp(10);
    public static final StorageOp NO_OP_HANDLER = new StorageOp(11);

    // Selects which of the shared operations this instance performs
    public final int kind;

    public StorageOp(int kind) {
        this.kind = kind;
    }

    /**
     * Casts the input to Settings, so a non-Settings value throws ClassCastException, and returns
     * an already completed task whose result is null.
     */
    @Override
    public Task then(Object obj) {
        Settings settings = (Settings) obj;
        return Tasks.forResult(null);
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        // Kind 8 is read inline here, and every kind other than 7 and 8 goes to parseEntry.
        switch (this.kind) {
            case 7:
                return ReportJsonParser.parseRecord(jsonReader);
            case 8: {
                JsonEncoder encoder = ReportJsonParser.ENCODER;
                // JsonReader throws IllegalStateException if the next token is not an object.
                jsonReader.beginObject();
                String filename = null;
                byte[] contents = null;
                // Unknown keys are skipped, and a repeated key overwrites the earlier value.
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    Objects.requireNonNull(nextName);
                    if (!nextName.equals("filename")) {
                        if (!nextName.equals("contents")) {
                            jsonReader.skipValue();
                        } else {
                            // Decodes Base64 without line wrapping; malformed text makes decode
                            // throw IllegalArgumentException.
                            byte[] decode = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
                            Objects.requireNonNull(decode, "Null contents");
                            contents = decode;
                        }
                    } else {
                        filename = jsonReader.nextString();
                        Objects.requireNonNull(filename, "Null filename");
                    }
                }
                jsonReader.endObject();
                // Builds the list of missing fields: with both absent, the message ends in "
                // filename contents", and an empty result means both were present.
                String concat = filename == null ? " filename" : "";
                if (contents == null) {
                    concat = StringUtil.concat(concat, " contents");
                }
                if (concat.isEmpty()) {
                    return new FileEntry(filename, contents, null);
                }
                throw new IllegalStateException(StringUtil.concat("Missing required properties:", concat));
            }
            default:
                return ReportJsonParser.parseEntry(jsonReader);
        }
    }

    @Override
    public String extract(Object obj) {
        ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
        // ApplicationInfo has minSdkVersion only from API 24, so older devices and a null info
        // both give "". For example, a minimum of 21 read on API 30 returns "21".
        return (applicationInfo == null || Build.VERSION.SDK_INT < 24) ? "" : String.valueOf(applicationInfo.minSdkVersion);
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 1: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                DataFormat format = Event.DEFAULT_FORMAT;
                // DISTINCT keeps each transport context once even when many events point to it;
                // the join leaves out contexts that have no events.
                return (List) Event.withCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), CursorOps.READ_CONTEXTS);
            }
            case 2: {
                Throwable cause = (Throwable) obj;
                DataFormat format = Event.DEFAULT_FORMAT;
                // This branch never returns; it always throws, wrapping the given cause.
                throw new LockTimeoutException("Timed out while trying to acquire the lock.", cause);
            }
            case 3: {
                Cursor cursor = (Cursor) obj;
                DataFormat format = Event.DEFAULT_FORMAT;
                // True when the cursor has at least one row; the cursor position is not moved.
                return Boolean.valueOf(cursor.getCount() > 0);
            }
            case 4: {
                Cursor cursor = (Cursor) obj;
                DataFormat format = Event.DEFAULT_FORMAT;
                ArrayList chunks = new ArrayList();
                int total = 0;
                // A first pass gathers each row's column-0 blob and sums the lengths, so the
                // output is allocated once. Blobs of 3 and 5 bytes give an 8-byte array, with the
                // second blob copied at offset 3. Each blob must be non-null, since its length is
                // read.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    total += blob.length;
                }
                // A cursor with no rows gives a zero-length array, not null.
                byte[] result = new byte[total];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = (byte[]) chunks.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
            default: {
                // Reached for kind 5 and any other kind not matched above; the argument must be a
                // Report.
                Report report = (Report) obj;
                String json = ReportSerializer.JSON.encode(report);
                return json.getBytes(Charset.forName("UTF-8"));
            }
        }
    }

    @Override
    public void handle(ProviderSupplier providerSupplier) {
        int value = Defaults.VALUE;
    }
}

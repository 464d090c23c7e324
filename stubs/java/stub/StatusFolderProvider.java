/*
 * Stand-in for the host's documents provider behind the system folder picker (a device service,
 * not rebuilt): it answers the document and child-document queries and opens the files of one
 * folder, the status folder a user would grant. A plain ContentProvider, as Robolectric's resolver
 * calls the query form that DocumentsProvider refuses. The host (a test or ./start) registers it
 * under AUTHORITY and sets the folder.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusFolderProvider extends ContentProvider {
    public static final String AUTHORITY = "stub.statuses";
    public static final String ROOT = "root";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** The folder served; the host sets it. */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(String documentId) {
        return ROOT.equals(documentId) ? folder : new File(folder, documentId);
    }

    private void addRow(MatrixCursor cursor, String documentId) {
        File f = file(documentId);
        boolean dir = f.isDirectory();
        String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
        String mime = dir ? Document.MIME_TYPE_DIR : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        int flags = dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE;
        cursor.addRow(new Object[]{documentId, mime == null ? "application/octet-stream" : mime, f.getName(), flags, f.length(), f.lastModified()});
    }

    /** A document, or with /children at the end, the documents of the folder. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor full = new MatrixCursor(COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        if (uri.getPath().endsWith("/children")) {
            File[] files = file(documentId).listFiles();
            if (files != null) {
                for (File f : files) {
                    addRow(full, f.getName());
                }
            }
        } else if (file(documentId).exists()) {
            addRow(full, documentId);
        }
        return project(full, new MatrixCursor(projection == null ? COLUMNS : projection));
    }

    /** Copies the asked-for columns of every row. */
    private static Cursor project(MatrixCursor full, MatrixCursor out) {
        while (full.moveToNext()) {
            Object[] row = new Object[out.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                int column = full.getColumnIndex(out.getColumnName(i));
                row[i] = column < 0 ? null : full.getString(column);
            }
            out.addRow(row);
        }
        full.close();
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Always null, where a DocumentsProvider answers the document's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns null or 0 here, where a DocumentsProvider throws UnsupportedOperationException for
     * insert, update and delete.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Reloads the list of saved media for the SWAHttp screen. The background step builds MediaItem
 * entries from the save directory. onPostExecute swaps them into the screen's mediaList, notifies
 * the adapter, and switches between the list and the empty view.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.util.MediaShareUtils;
import app.model.MediaItem;
import app.sort.FileSorter;
import js.node.media.save.okhttp.http.SWAHttp;

public class FileListTask extends AsyncTask<Void, Void, Void> {
    public final SWAHttp host;
    /**
     * Filled only on the background thread and read in onPostExecute, which runs after
     * doInBackground has finished.
     */
    public final ArrayList<MediaItem> found = new ArrayList<>();

    public FileListTask(SWAHttp SWAHttp) {
        this.host = SWAHttp;
    }

    @Override
    public Void doInBackground(Void[] voidArr) {
        try {
            // The files are gathered on the background thread; the shown list is replaced only
            // in onPostExecute, on the main thread, before the adapter is notified.
            File[] listFiles = MediaShareUtils.getSaveDir().listFiles();
            // listFiles returns null when the directory is missing or unreadable; found then stays
            // empty and the empty view is shown.
            if (listFiles != null) {
                // Sorted by FileSorter.COMPARATOR before conversion, so the shown order follows
                // that comparator.
                Arrays.sort(listFiles, FileSorter.COMPARATOR);
                for (File absolutePath : listFiles) {
                    MediaItem mediaModel = new MediaItem();
                    mediaModel.path = absolutePath.getAbsolutePath();
                    this.found.add(mediaModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        this.host.mediaList.clear();
        this.host.mediaList.addAll(this.found);
        this.host.adapter.notifyDataSetChanged();
        try {
            if (this.host.mediaList.isEmpty()) {
                this.host.recyclerView.setVisibility(View.GONE);
                this.host.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            this.host.recyclerView.setVisibility(View.VISIBLE);
            this.host.emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

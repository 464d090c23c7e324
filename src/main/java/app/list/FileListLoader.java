/*
 * Fills the owning fragment's item list with every entry of the pictures or movies folder, sorted
 * by FileDateComparator. The owner's code value picks the folder: 1 means pictures, and anything
 * else means movies. It writes directly into the shared list, so it must run before the list is
 * shown again.
 */
package app.list;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.media.util.FileDateComparator;
import app.media.util.MediaShareUtils;
import model.MediaItem;

public class FileListLoader implements Runnable {
    public final ListLoadTask task;
    public FileListLoader(ListLoadTask task){
        this.task = task;
    }

    @Override
    public void run() {
        // Clearing first means that when the folder is missing or unreadable, the list ends up
        // empty rather than stale.
        try{task.owner.items.clear();} catch (Exception e) {e.printStackTrace();}

        boolean picture = task.owner.code == 1 ? true : false;
        // This is the owner's own list, not a copy, so items added below appear there directly.
        ArrayList<MediaItem> items = task.owner.items;
        try{
            File searchDir = picture ? MediaShareUtils.getPicturesDir() : MediaShareUtils.getMoviesDir();

            if (!searchDir.exists()) { return; } //exit if does not exist
            if (!searchDir.isDirectory()) { return; } // exit if not a directory

            // now search directory

            File[] files = searchDir.listFiles();
            // listFiles returns null on an I/O error, and that leaves the list empty.
            if (files != null) {
                // sort and add each

                ArrayList<File> dates = new ArrayList<File>(Arrays.asList(files));
                // The array is copied into an ArrayList so it can be sorted with the comparator
                // before items are added.
                Collections.sort(dates, new FileDateComparator());

                // Every entry is added, including subdirectories, and each gets the same picture
                // flag.
                for (File f : dates) {
                    String name = f.getName();
                    String path = f.getAbsolutePath();

                    MediaItem item = new MediaItem();
                    item.picture = picture;
                    item.name = name;
                    item.path = path;
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

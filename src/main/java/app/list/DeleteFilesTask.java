/*
 * Deletes files one path at a time on an AsyncTask background thread, and removes each deleted
 * file's media entry through the owner activity's ContentResolver.
 */
package app.list;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.media.util.MediaShareUtils;

public class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
   public final ItemListFragment owner;
   public final ArrayList files;

   public DeleteFilesTask(ItemListFragment owner, ArrayList files) {
      this.owner = owner;
      this.files = files;
   }

   @Override
   public Void doInBackground(Void... voids) {
      try {
         // Paths that no longer exist are skipped without touching the media store; an exception
         // ends the loop, so later paths stay undeleted.
         for(String path : (ArrayList<String>)this.files) {
            File file = new File(path);
            if(file.exists()) {
               file.delete();
               MediaShareUtils.deleteMediaEntry(this.owner.activity.getContentResolver(), file);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }
}

/*
 * Handles the confirm button of a delete dialog. It removes the checked items from the owner's
 * list and deletes their files in the background with DeleteFilesTask. It then reports a count and
 * ends selection mode.
 */
package app.list;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

import app.media.util.MediaShareUtils;
import model.MediaItem;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
   public final ItemListFragment owner;

   public DeleteConfirmListener(ItemListFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      SparseBooleanArray selected = this.owner.adapter.selectedItems;
      ArrayList<String> deleteItemsList = new ArrayList<>();


      try {
         int selectedIndex = selected.size();
         // Walking from the last entry down removes the largest keys first, so each remove()
         // leaves the positions of smaller keys still waiting unchanged; e.g. keys 2 and 5 remove
         // index 5 first, then 2.
         while(--selectedIndex >= 0) {
            if(selected.valueAt(selectedIndex)) {
               MediaItem selectedItem = this.owner.items.remove(selected.keyAt(selectedIndex));
               deleteItemsList.add(selectedItem.path);
               this.owner.adapter.notifyDataSetChanged();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // An empty selection only shows a toast; otherwise the files are deleted and the action mode
      // is finished.
      if(selected.size() <= 0) {
         MediaShareUtils.showToast(this.owner.activity, "Selected Item is delete");
      } else {
         try {
            (new DeleteFilesTask(this.owner, deleteItemsList)).execute();
            this.owner.adapter.notifyDataSetChanged();
            MediaShareUtils.showToast(this.owner.activity, selected.size() + " Item deleted");
            this.owner.actionMode.finish();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Dismiss is skipped while the activity is finishing.
      if(!this.owner.activity.isFinishing()) {
         try {
            dialog.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}

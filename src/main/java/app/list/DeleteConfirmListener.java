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
      // Keys are adapter positions, and values mark whether each one is selected.
      SparseBooleanArray mSparseBooleanArrayDelete = this.owner.adapter.selectedItems;
      ArrayList deleteItemsList = new ArrayList();

      try {
         int selectedIndex = mSparseBooleanArrayDelete.size();
         // Walks from the highest key down, so removing an item never shifts the lower positions
         // still to be removed. With 2 and 5 selected, index 5 goes first and 2 still names the
         // same item.
         while(--selectedIndex >= 0) {
            if(mSparseBooleanArrayDelete.valueAt(selectedIndex)) {
               MediaItem selectedItem = this.owner.items.remove(mSparseBooleanArrayDelete.keyAt(selectedIndex));
               deleteItemsList.add(selectedItem.path);
               this.owner.adapter.notifyDataSetChanged();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The count is the array size, which includes keys whose value is false.
      if(mSparseBooleanArrayDelete.size() <= 0) {
         MediaShareUtils.showToast(this.owner.activity, "Selected Item is delete");
      } else {
         try {
            (new DeleteFilesTask(this.owner, deleteItemsList)).execute(new Void[0]);
            this.owner.adapter.notifyDataSetChanged();
            MediaShareUtils.showToast(this.owner.activity, mSparseBooleanArrayDelete.size() + " Item deleted");
            this.owner.actionMode.finish();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if(!this.owner.activity.isFinishing()) {
         try {
            dialog.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}

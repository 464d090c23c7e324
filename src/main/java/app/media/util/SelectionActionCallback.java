/*
 * Runs the contextual action bar for multi-selection in an ItemListFragment's media grid. Creation
 * inflates the menu. Preparation installs a listener on the selection adapter that shows delete
 * and share only while items are selected and keeps a count in the title. Item clicks open a
 * delete confirmation, toggle select-all or share the selected files. Destruction clears the
 * selection and the fragment's action-mode state. The adapter's selectedItems array is the single
 * record of what is selected, read by both the listener and the share action.
 */
package app.media.util;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import com.avalon.quicksave.R;

import app.gallery.MediaGridAdapter;
import app.list.DeleteConfirmListener;
import app.list.DismissListener;
import app.list.ItemListFragment;

import java.util.ArrayList;

public class SelectionActionCallback implements ActionMode.Callback {
    /**
     * Supplies the activity for dialogs plus the actionMode and adapter fields that are reset on
     * destroy.
     */
    public ItemListFragment host;
    public MediaGridAdapter selection;

    public SelectionActionCallback(ItemListFragment fragment, MediaGridAdapter selection) {
        this.selection = selection;
        this.host = fragment;
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_action, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {

        // Both actions start hidden because nothing is selected when the mode opens.
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        try {
            // Replaces any earlier listener on the adapter. It captures this mode and menu, so
            // later selection changes update the same bar.
            selection.selectionCallback = new MediaGridAdapter.SelectionCallback() {
                @Override
                public void onSelectionChanged(SparseBooleanArray selectedItems)
                {
                    // Example: selecting two items gives size 2, both actions visible and the
                    // title "2 selected". Clearing them hides both and shows "0 selected".
                    if (selectedItems.size() > 0)
                    {
                        menu.findItem(R.id.action_delete).setVisible(true);
                        menu.findItem(R.id.action_share).setVisible(true);
                    }
                    else
                    {
                        menu.findItem(R.id.action_delete).setVisible(false);
                        menu.findItem(R.id.action_share).setVisible(false);
                    }

                    mode.setTitle(selectedItems.size() + " selected");
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        final ItemListFragment fragment = this.host;
        final MediaGridAdapter adapter = this.selection;
        switch (item.getItemId()) {
            case R.id.action_delete:
                try {
                    // Dialogs are built only for a live activity, because showing one on a
                    // finishing activity can fail. The check is repeated just before show().
                    if (!fragment.activity.isFinishing()) {

                        AlertDialog.Builder params = new AlertDialog.Builder(fragment.activity, R.style.MaterialThemeDialog);
                        params.setTitle("Delete!");
                        params.setMessage("Are you sure want to delete this Item ?");

                        // YES hands the fragment to DeleteConfirmListener and NO to
                        // DismissListener. This case itself changes no data or selection.
                        DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(fragment);
                        params.setPositiveButton("YES", deleteConfirmListener);

                        DismissListener dismissListener = new DismissListener(fragment);
                        params.setNegativeButton("NO", dismissListener);


                        if (!fragment.activity.isFinishing()) {
                            try {
                                AlertDialog dialog = params.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //delete
                break;
            case R.id.action_select_all:
                try {
                    // This toggles: if every item is selected, it deselects; otherwise it selects.
                    if (adapter.selectedItems.size() == adapter.items.size()) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            // Example: with 5 items and all 5 selected, each is set false. With 3
                            // of 5 selected, each of the 5 is set true.
                            adapter.setItemSelected(i, false);
                        }
                    } else {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.setItemSelected(i, true);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }


                //select
                break;
            case R.id.action_share:

                try {
                    // With nothing selected, a toast is shown instead of starting an empty share.
                    if (adapter.selectedItems.size() > 0) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        // keyAt(i) gives the item position of the i-th stored entry, in ascending
                        // key order.
                        for (int i = 0; i < adapter.selectedItems.size(); i++) {
                            // Each item's path string is turned into a Uri with Uri.parse as is.
                            uris.add(Uri.parse(adapter.items.get(adapter.selectedItems.keyAt(i)).path));
                        }
                        // The last argument is true only for the pictures grid (type 1).
                        if (adapter.type == 1) {
                            MediaShareUtils.shareMultipleItems(adapter.activity, uris, true);
                        } else {
                            MediaShareUtils.shareMultipleItems(adapter.activity, uris, false);
                        }


                    } else {
                        MediaShareUtils.showToast(adapter.activity, "Select files to share !");
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }

                //share
                break;
            default:
                return false;
        }
        // Every handled item breaks to this return, so the method returns false in all cases.
        return false;
    }

    /**
     * Each step has its own try, so a failure while clearing the selection does not stop the
     * fragment's state from being reset.
     */
    @Override public void onDestroyActionMode(ActionMode mode) {
        try {
            try {
                // A fresh empty array replaces the selection, so a later mode starts with nothing
                // selected.
                selection.selectedItems = new SparseBooleanArray();
                selection.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only a fragment that still holds an action mode has it cleared and
                // host.adapter's overlay switched off and redrawn.
                if(host.actionMode != null){
                    host.actionMode = null;
                    host.adapter.overlayVisible = false;
                    host.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

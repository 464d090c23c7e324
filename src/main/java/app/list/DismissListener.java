/*
 * Dismisses a dialog when a button is pressed, unless the fragment's activity is already
 * finishing.
 */
package app.list;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public final ItemListFragment host;

    public DismissListener(ItemListFragment frag){
        this.host = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Skips dismissing once the activity is finishing; any exception from dismiss is printed,
        // not rethrown.
        if(!host.activity.isFinishing()){
            try {
                dialog.dismiss();

            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
}

/*
 * Click handler for one app row that opens the app shown in that row.
 */
package app.gallery;

import android.view.View;

import app.list.AppListFragment;

public class ItemClickListener implements View.OnClickListener {
    public final AppListAdapter owner;
    public final AppListAdapter.AppViewHolder holder;

    public ItemClickListener(AppListAdapter owner, AppListAdapter.AppViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    /**
     * Reads the holder's position when the click happens, so the opened app matches the row's
     * current item. owner.listener must be an AppListFragment or the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((AppListFragment) owner.listener).openLink(v, owner.apps.get(this.holder.getAdapterPosition()).link, owner.apps.get(this.holder.getAdapterPosition()).webLink);
    }
}

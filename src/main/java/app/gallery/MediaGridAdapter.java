/*
 * Shows media files as a grid of square thumbnails and tracks which grid positions are selected.
 * The constructor sizes each cell to a third of the screen width. Each holder applies that size
 * and wires its tap handlers. onBindViewHolder loads the file with Glide, shows or hides the
 * overlay, and picks the selected or unselected marker. setItemSelected updates the selection,
 * rebinds every cell and notifies selectionCallback. A tap toggles selection while the fragment's
 * action mode is active and otherwise opens the item; a long press starts selection.
 */
package app.gallery;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;

import app.list.ItemListFragment;
import app.list.ItemListFragment.ClickActionsCallback;

import model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<MediaItem> items;
    /**
     * Read at each tap, so it may be set after holders exist. It must be an
     * ItemListFragment.ClickActionsCallback, since both handlers cast it to reach the fragment.
     */
    public ItemClickCallback clickCallback;
    public int type;
    public SelectionCallback selectionCallback;
    /**
     * Keys are adapter positions and only selected positions are stored; a missing key reads as
     * false, which means unselected.
     */
    public SparseBooleanArray selectedItems;
    public int spanCount = 1;
    /**
     * Cell edge length in pixels, set once in the constructor; it stays 0 if reading the display
     * metrics fails.
     */
    public int thumbWidth;
    /**
     * When true every bound cell shows its overlay; a change only appears once cells are rebound.
     */
    public boolean overlayVisible = false;

    public MediaGridAdapter(Activity activity, ArrayList<MediaItem> arrayList, int type) {
        this.activity = activity;
        this.items = arrayList;
        this.type = type;

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Three cells per screen width, e.g. a 1080 px wide display gives 360 px per cell,
            // with integer division dropping any remainder.
            this.thumbWidth = displayMetrics.widthPixels / 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(this, LayoutInflater.from(this.activity).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;

        // Any exception while loading is logged, and the overlay and marker below are still
        // updated for this cell.
        try {
            MediaItem item = this.items.get(position);
            File imageFile = new File(item.path);
            Uri imageUri = Uri.fromFile(imageFile);

            Glide.with(this.activity).load(imageUri).into(mediaHolder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.overlayVisible) {
            mediaHolder.overlay.setVisibility(View.VISIBLE);
        } else {
            mediaHolder.overlay.setVisibility(View.GONE);
        }

        // drawable for the selected / unselected marker
        if (this.selectedItems.get(position)) {
            mediaHolder.playIcon.setImageResource(2131165308);
        } else {
            mediaHolder.playIcon.setImageResource(2131165324);
        }
    }

    /**
     * Only true is stored; false removes the key, so selecting 2 and then deselecting 2 leaves the
     * array empty. Every cell is then rebound so all markers refresh, and selectionCallback
     * receives the adapter's own array rather than a copy.
     */
    public final void setItemSelected(int position, boolean isSelected) {
        try {
            if (isSelected) {
                this.selectedItems.put(position, isSelected);
            } else {
                this.selectedItems.delete(position);
            }

            notifyDataSetChanged();

            if (this.selectionCallback != null) {
                this.selectionCallback.onSelectionChanged(this.selectedItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds one cell's views; its handlers are installed once per holder, so they read the
     * callback and position when an event happens, not when the cell is bound.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public static final int defaultType = 0;

        public MediaGridAdapter adapter;
        public ImageView thumbnail;
        public View itemLayout;
        public View clickLayout;
        public View overlay;
        public ImageView playIcon;

        public MediaViewHolder(MediaGridAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.thumbnail = (ImageView) view.findViewById(R.id.imgImageVideo);
            this.playIcon = (ImageView) view.findViewById(R.id.imgPlayIconVideo);
            this.clickLayout = view.findViewById(R.id.layoutClickItem);
            this.itemLayout = view.findViewById(R.id.layoutViewHolder);
            this.overlay = view.findViewById(R.id.layoutOverLay);

            // The cell's layout params are cast to FrameLayout.LayoutParams, so its parent in
            // grid_item must be a FrameLayout. Setting both sides to thumbWidth makes the cell
            // square.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.itemLayout.getLayoutParams();
            params.height = adapter.thumbWidth;
            params.width = adapter.thumbWidth;

            this.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ItemClickCallback callback = MediaViewHolder.this.outerAdapter().clickCallback;
                        if (callback != null) {
                            // Read at tap time so it refers to the item currently shown in this
                            // cell.
                            int position = MediaViewHolder.this.getAdapterPosition();
                            ClickActionsCallback handler = (ClickActionsCallback) callback;
                            try {
                                ItemListFragment fragment = handler.fragment;
                                // While an action mode is active a tap changes selection instead
                                // of opening the item.
                                if (fragment.actionMode != null) {
                                    ItemListFragment.toggleSelection(fragment, position);
                                } else {
                                    ItemListFragment.openWithWaitDialog(fragment, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            this.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        // This is the constructor's adapter, the same instance outerAdapter
                        // returns, because onCreateViewHolder passes this.
                        ItemClickCallback callback = adapter.clickCallback;
                        if (callback != null) {
                            int position = MediaViewHolder.this.getAdapterPosition();
                            ClickActionsCallback handler = (ClickActionsCallback) callback;
                            try {
                                ItemListFragment.startSelection(handler.fragment, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

        /**
         * Gives the handlers the enclosing adapter instance.
         */
        final MediaGridAdapter outerAdapter() {
            return MediaGridAdapter.this;
        }
    }

    /**
     * Declares no methods; the holder's handlers cast it to ItemListFragment.ClickActionsCallback
     * to reach the fragment.
     */
    public interface ItemClickCallback {
    }

    public interface SelectionCallback {
        /**
         * Called after every change made through setItemSelected, with the full set of selected
         * positions.
         */
        void onSelectionChanged(SparseBooleanArray selectedItems);
    }
}

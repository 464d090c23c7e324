/*
 * Shows media files as a grid of thumbnails, with no selection state and no overlay. Each holder
 * hides its overlay once and installs a tap handler that passes the tapped thumbnail view and its
 * position to listener. onBindViewHolder loads the file at the holder's current position with
 * Glide.
 */
package app.gallery;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;

import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

import js.node.media.save.okhttp.http.SWAHttp.ThumbnailLoadCallback;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at each tap; it must also be a ThumbnailLoadCallback, because the tap handler casts it
     * to call onThumbnailClick.
     */
    public ThumbnailClickCallback listener;
    public Activity activity;
    public ArrayList<MediaItem> items;

    public ThumbnailAdapter(Activity activity, ArrayList<MediaItem> arrayList) {
        this.activity = activity;
        this.items = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(this,
                LayoutInflater.from(this.activity).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when getAdapterPosition() is negative; otherwise the item is read at that index
        // rather than at position.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition >= 0) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;

            try {
                // Any exception from the lookup or the load is logged and not rethrown.
                MediaItem item = this.items.get(adapterPosition);
                File imgFile = new File(item.path);
                Uri uri = Uri.fromFile(imgFile);

                Glide.with(this.activity).load(uri).into(thumbnailHolder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface ThumbnailClickCallback {
    }

    /**
     * One cell's views. Unlike the grid adapter's holder it does not resize the cell, so the
     * inflated layout keeps its own size.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public static final int defaultType = 0;

        public ThumbnailAdapter adapter;
        public ImageView thumbnail;
        public View clickLayout;

        public ThumbnailViewHolder(ThumbnailAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.thumbnail = (ImageView) view.findViewById(R.id.imgImageVideo);
            this.clickLayout = view.findViewById(R.id.layoutClickItem);

            // Hidden once here because this adapter never changes the overlay during binding.
            FrameLayout overlayLayout = (FrameLayout) view.findViewById(R.id.layoutOverLay);
            overlayLayout.setVisibility(View.GONE);

            this.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Looked up per tap, so the listener may be assigned after holders are
                        // created.
                        ThumbnailAdapter.ThumbnailClickCallback clickCallback = ThumbnailViewHolder.this.outerAdapter().listener;
                        if (clickCallback != null) {
                            ((ThumbnailLoadCallback) clickCallback).onThumbnailClick(thumbnail, getAdapterPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns the enclosing adapter, the same instance onCreateViewHolder passes in as
         * adapter.
         */
        final ThumbnailAdapter outerAdapter() {
            return ThumbnailAdapter.this;
        }
    }
}

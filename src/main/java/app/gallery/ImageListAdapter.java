/*
 * Shows a grid of StatusItem entries, each with a thumbnail that Glide loads from the item's path.
 * Clicks run against state held by the STHttp that listener must refer to: a click counter, a
 * dialog mode, the current loading dialog and a handler. While the counter stays between 0 and 3,
 * every third click from the point it reaches 1 takes a slower path. That path may show a
 * non-cancelable loading dialog and post a DialogDismisser one second later. Every other click
 * calls openItem straight away.
 */
package app.gallery;

import android.graphics.Color;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import model.StatusItem;
import app.ui.DialogDismisser;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import js.node.media.save.okhttp.http.STHttp;

public class ImageListAdapter extends RecyclerView.Adapter {


    public ImageClickListener listener;
    public Context context;

    public List<StatusItem> status;


    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgImageVideo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // listener must hold the STHttp before any click. For another type the cast
                    // throws ClassCastException.
                    STHttp http = (STHttp) listener;
                    // At count 1 the item may open through the dialog and a delayed task instead.
                    if (http.clickCount == 1) {
                        String dialogMode = http.dialogMode;
                        // The labelled block lets a dialog that is already showing skip straight
                        // to the counter update, with no new dialog and no posted task.
                        showDialog: {
                            // Any dialogMode other than "show", null included, opens the item at
                            // once.
                            if (dialogMode != null && dialogMode.equals("show")) {
                                try {
                                    // While the activity is finishing, this click shows no dialog
                                    // and posts no task.
                                    if (!http.isFinishing()) {
                                        try {
                                            Dialog currentDialog = http.loadingDialog;
                                            if (currentDialog != null && currentDialog.isShowing()) {
                                                break showDialog;
                                            }
                                            View dialogView = LayoutInflater.from(http).inflate(R.layout.dg_layout, null);
                                            AlertDialog dialog = new AlertDialog.Builder(http).create();
                                            // The dialog is stored on the STHttp so the isShowing
                                            // check above sees it on later clicks.
                                            http.loadingDialog = dialog;
                                            dialog.setView(dialogView);
                                            http.loadingDialog.setCancelable(false);
                                            // A fully transparent background, so only the
                                            // dg_layout content is visible.
                                            http.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            http.loadingDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Also runs when building the dialog failed, because that
                                        // failure is only logged above.
                                        // Runs 1000 ms after the click with the clicked position.
                                        http.handler.postDelayed(new DialogDismisser(http, position), 1000L);
                                    }
                                } catch (Exception e) {
                                    // If the outer steps throw, any showing dialog is dismissed
                                    // and the item opens immediately, so the click still takes
                                    // effect.
                                    try {
                                        if (!http.isFinishing()) {
                                            Dialog currentDialog = http.loadingDialog;
                                            if (currentDialog != null && currentDialog.isShowing()) {
                                                http.loadingDialog.dismiss();
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    http.openItem(position);
                                    e.printStackTrace();
                                }
                            } else {
                                http.openItem(position);
                            }
                        }
                        // After the slower path the counter is 2, so the next two clicks open the
                        // item directly.
                        http.clickCount = 2;
                    } else {
                        // Trace: at count 2 the item opens and the count becomes 3; at count 3 it
                        // opens, resets to 0 and is incremented to 1, so the click after that
                        // takes the slower path again.
                        http.openItem(position);
                        if (http.clickCount == 3) {
                            http.clickCount = 0;
                        }
                        http.clickCount++;
                    }
                }
            });
            // The overlay is hidden once per holder, because binding never touches it.
            itemView.findViewById(R.id.layoutOverLay).setVisibility(View.GONE);


        }


    }

    public ImageListAdapter(Context context, ArrayList<StatusItem> statusData) {

        this.context = context;
        this.status = statusData;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, since RecyclerView attaches
        // rows itself.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        try {
            try {

                // With no context no image is requested. Exceptions from the item lookup or from
                // Glide are only logged, so none escapes the bind.
                if (context != null) {
                    Glide.with(context).load(status.get(position).path).into(imageViewHolder.imageView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return status.size();
    }

    /** Implemented by {@link STHttp}. */
    public interface ImageClickListener {
    }
}

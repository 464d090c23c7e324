/*
 * Binds a list of AppItem entries to rows inflated from fragapp_itemlist. Each row shows a name, a
 * description, a Glide-loaded icon and an action button. The button's background is a rounded
 * shape filled with the item's colour string. If that string cannot be turned into a background,
 * the button gets the plain accent colour instead. On every bind, new ItemClickListener and
 * ItemTapListener objects, built from this adapter and the holder, are attached to the row and the
 * button.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.AppItem;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<AppItem> apps;


    public AppClickListener listener;

    /**
     * Caches the four child views of a row, so binding needs no repeated view lookups.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public Button actionButton;
        public TextView nameView, descView;
        public ImageView iconView;


        public AppViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            nameView = itemView.findViewById(R.id.appname);
            descView = itemView.findViewById(R.id.appdesc);
            iconView = itemView.findViewById(R.id.appicon);
            actionButton = itemView.findViewById(R.id.btn);


        }

    }

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fragapp_itemlist, parent, false);
        AppViewHolder appViewHolder = new AppViewHolder(view, null);
        return appViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AppViewHolder userViewHolder = (AppViewHolder) holder;
        // Any exception that escapes applyRoundedBackground leaves the button with the plain
        // accent colour.
        try {
            applyRoundedBackground(position, userViewHolder.actionButton);
        } catch (Exception e) {

            userViewHolder.actionButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

        }
        userViewHolder.nameView.setText(apps.get(position).name);
        userViewHolder.descView.setText(apps.get(position).description);
        ((RequestBuilder) Glide.with(context).load(apps.get(position).icon).placeholder(R.mipmap.ic_launcher)).into(userViewHolder.iconView);

        userViewHolder.itemView.setOnClickListener(new ItemClickListener(this, userViewHolder));

        userViewHolder.actionButton.setOnClickListener(new ItemTapListener(this, userViewHolder));
        userViewHolder.itemView.setTag(userViewHolder.getAdapterPosition());




    }

    /**
     * Builds a LayerDrawable of two identical rounded rectangles, both filled with the colour of
     * the item at position, and sets it as the button background. Color.parseColor accepts strings
     * such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for unknown strings.
     * The catch turns that failure into the accent colour.
     */
    public final void applyRoundedBackground(int position, Button actionButton) {
        try {
            // The eight values are the x and y radius of each of the four corners, here 50 pixels
            // for every corner.
            float[] outerRadius = new float[]{50, 50, 50, 50, 50, 50, 50, 50};
            float[] innerRadius = new float[]{50, 50, 50, 50, 50, 50, 50, 50};
            // With a null inset there is no inner rectangle, so the inner radii go unused and the
            // shape is a solid rounded rectangle.
            RoundRectShape roundRectShape = (new RoundRectShape(
                    outerRadius, null, innerRadius));
            final ShapeDrawable backgroundShape = new ShapeDrawable(roundRectShape);
            backgroundShape.getPaint().setColor(Color.parseColor(apps.get(position).color));
            backgroundShape.getPaint().setStyle(Paint.Style.FILL);

            backgroundShape.setPadding(0, 0, 0, 0);
            // This second layer is drawn over the first with the same colour, with antialiasing
            // turned on.
            ShapeDrawable shadowShape = new ShapeDrawable(new RoundRectShape(outerRadius, null, innerRadius));

            shadowShape.getPaint().setColor(Color.parseColor(apps.get(position).color));
            shadowShape.getPaint().setStyle(Paint.Style.FILL);
            shadowShape.getPaint().setAntiAlias(true);


            Drawable[] layers = {backgroundShape, shadowShape};
            LayerDrawable drawable = new LayerDrawable(layers);
            shadowShape.setPadding(0, 0, 0, 0);
            actionButton.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
            actionButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

        }

    }

    @Override
    public int getItemCount() {
        // The size is read from apps on every call, so changes to the list reach RecyclerView only
        // once the adapter is notified.
        return apps.size();
    }


    public interface AppClickListener {
    }

}

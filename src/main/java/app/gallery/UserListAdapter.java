/*
 * Lists UserItem search results in rows from search_user_listing. Each row has a circle-cropped
 * thumbnail, a verified badge, an optional full name and an HTML-rendered profile name. Binding
 * reads the item at the given position. A tap reads the item at the holder's current adapter
 * position and starts DVHttp with that item's image URL, profile name and pkId as extras. The tap
 * goes through listener, which must be a DHPHttp. ActivityChecks then decides whether to start the
 * activity or pass the not-ready case to handleNotReady.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import model.UserItem;
import app.util.ActivityChecks;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import js.node.media.save.okhttp.http.DHPHttp;
import js.node.media.save.okhttp.http.DVHttp;

public class UserListAdapter extends RecyclerView.Adapter {

    public ArrayList<UserItem> users;
    public AdapterListener listener;
    public Activity activity;

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView, verifiedView;
        public TextView titleView, fullNameView;

        public UserViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);
            verifiedView = itemView.findViewById(R.id.verifiedImageView);
            titleView = itemView.findViewById(R.id.title);
            fullNameView = itemView.findViewById(R.id.full_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pkId = users.get(getAdapterPosition()).pkId;
                    String profileName = users.get(getAdapterPosition()).profileName;
                    String imageUrl = users.get(getAdapterPosition()).imageUrl;
                    // The cast throws ClassCastException unless listener was set to a DHPHttp,
                    // which then serves as the Activity that launches DVHttp.
                    Activity activity = (DHPHttp) listener;
                    if (ActivityChecks.isReady(activity)) {
                        // The extras use the keys "url", "name" and "pkId", so DVHttp must read
                        // them under the same keys.
                        Intent intent = new Intent(activity, DVHttp.class);
                        intent.putExtra("url", imageUrl);
                        intent.putExtra("name", profileName);
                        intent.putExtra("pkId", pkId);
                        activity.startActivity(intent);
                    } else {
                        ActivityChecks.handleNotReady(activity);
                    }


                }
            });
        }


    }

    /**
     * The activity is stored as a plain Activity and is what binding passes to Glide.with.
     */
    public UserListAdapter(BaseActivity activity, ArrayList<UserItem> users) {
        this.activity = activity;
        this.users = users;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_user_listing, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        UserViewHolder userViewHolder = (UserViewHolder) holder;
        UserItem userItem = users.get(position);
        // TextUtils.isEmpty is true for null as well as "", so a missing URL skips the load.
        if (!TextUtils.isEmpty(userItem.imageUrl)) {

            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(userItem.imageUrl);
            // Glide's shared circle-crop options are built once and reused.
            requestBuilder.apply(RequestOptions.circleCropTransform()).into(userViewHolder.thumbnailView);

        } else {
            // A recycled row must not keep the previous user's picture.
            Glide.with(activity).clear(userViewHolder.thumbnailView);
        }

        // INVISIBLE hides the badge but keeps its space in the layout. Both branches set the
        // state, so a recycled row never keeps the previous user's badge.
        if (userItem.verified) {
            userViewHolder.verifiedView.setVisibility(View.VISIBLE);
        } else {
            userViewHolder.verifiedView.setVisibility(View.INVISIBLE);
        }

        // fullName must be non-null, because isEmpty is called on it directly. An empty name
        // collapses the view with GONE.
        if (!userItem.fullName.isEmpty()) {
            userViewHolder.fullNameView.setText(userItem.fullName);
            userViewHolder.fullNameView.setVisibility(View.VISIBLE);

        } else {
            userViewHolder.fullNameView.setVisibility(View.GONE);
        }
        // profileName is parsed as HTML, so tags and entities are rendered; for example, "&amp;"
        // shows as "&".
        userViewHolder.titleView.setText(Html.fromHtml(userItem.profileName));

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /** Implemented by {@link DHPHttp}. */
    public interface AdapterListener {
    }

}

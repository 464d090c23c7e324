/*
 * Shows a vertical list of apps read from a JSON array that AppPrefs stores, keeping only entries
 * whose "display" value is "show". The host must be a BaseActivity: onAttach captures it, and
 * onViewCreated uses it to read the preferences and build the adapter, so nothing is listed
 * otherwise. The adapter reports clicks back to this fragment, and openLink starts an app link
 * with a web fallback.
 */
package app.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseActivity;
import app.gallery.AppListAdapter;
import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import model.AppItem;

public class AppListFragment extends Fragment implements AppListAdapter.AppClickListener{
    /**
     * Created anew on each onViewCreated from the attached activity.
     */
    public AppPrefs store;
   public BaseActivity listener;
   public RecyclerView recyclerView;
   /**
    * The parsed JSON array, reused across view creations.
    */
   public JSONArray items;
   /**
    * Holds the current entry's display flag while the loop runs; it is reset for each entry, so no
    * value carries over.
    */
   public String display;
    /**
     * Filled only with visible entries and passed straight to the adapter, so clearing or adding
     * here changes what the adapter sees.
     */
    public ArrayList<AppItem> apps = new ArrayList<>();

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState){
        // Nothing is built until onAttach has set listener from a BaseActivity context.
        if (listener != null) {
            try {
                store = new AppPrefs(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // only build the list once the app list JSON is stored
            if(store.getAppJson() != null){
                recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewSaved);
                // Orientation 1 is RecyclerView.VERTICAL, and false keeps the normal top-to-bottom
                // item order.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(listener, 1, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
                recyclerView.setHasFixedSize(true);

                try {
                    // Malformed stored JSON throws here, and the outer catch leaves the
                    // RecyclerView with no adapter.
                    items = new JSONArray(store.getAppJson());
                    // A recreated view lists the apps afresh.
                    apps.clear();

                    // Each entry is handled inside its own try, so one bad entry is skipped while
                    // the rest still load.
                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject app = items.getJSONObject(i);
                            AppItem item = new AppItem();

                            // A missing "display" key does not drop the entry, but hides it.
                            try {
                                display = app.getString("display");
                            } catch (Exception e) {
                                e.printStackTrace();
                                display = "";
                            }

                            // Each of these getString calls throws for a missing key, which drops
                            // the whole entry through the catch below.
                            item.name = app.getString("app_name");
                            item.description = app.getString("app_desc");
                            item.icon = app.getString("app_icon");
                            item.link = app.getString("app_link");
                            item.webLink = app.getString("web_link");
                            item.color = app.getString("app_color");


                            // The comparison is exact and case-sensitive, so "Show" or "" leaves
                            // the entry out.
                            if(display.equals("show")){
                                apps.add(item);
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final AppListAdapter adapter = new AppListAdapter(listener, apps);
                    // clicks on the list are handled by this fragment
                    adapter.listener = this;
                    // The adapter is set once per view creation, after the list has been rebuilt.
                    recyclerView.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState){
            super.onCreate(savedInstanceState);


    }

    @Override
    public void onAttach( Context context){
            // The context is kept only when it is a BaseActivity; any other host leaves listener
            // null, and onViewCreated then builds nothing.
            super.onAttach(context);

            if(context instanceof BaseActivity){
                listener = (BaseActivity)context;

            }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_itemlist, container, false);
    }

    /**
     * url is tried first as a VIEW intent. webUrl is used only when no activity handles url.
     */
    public void openLink(View v, String url, String webUrl) {
        Intent localIntent = null;


        // Only ActivityNotFoundException leads to the fallback; any other exception from the first
        // launch propagates to the caller.
        try {
            localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(localIntent);

        } catch (ActivityNotFoundException localActivityNotFoundException) {
            // open the website version when the app is not installed
            try {

                localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

                // Checking for a handler first means that when no browser exists the fallback does
                // nothing, with no toast.
                if (localIntent.resolveActivity(listener.getPackageManager()) != null) {
                    startActivity(localIntent);
                }
            } catch (Exception e) {
                // A toast is shown only when building or starting the fallback intent throws.
                MediaShareUtils.showToast(listener, requireContext().getString(R.string.toast_msg));
                e.printStackTrace();
            }
        }
    }



}

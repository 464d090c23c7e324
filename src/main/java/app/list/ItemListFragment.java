/*
 * Shows the saved MediaItems for one code in a RecyclerView, and routes taps, multi-select and the
 * rate prompt. onAttach must store a BaseActivity before onViewCreated builds the handler, prefs
 * and MediaGridAdapter; if activity is null nothing is built. Taps go through openWithWaitDialog,
 * which on some taps shows a wait dialog and posts a PostActionRunnable. Viewers started with
 * request code 100 come back into onActivityResult, which may show the rate dialog and start a
 * ListLoadTask. Public state such as items, adapter, waitDialog, rateDialog and prefs is read and
 * changed by DeleteConfirmListener, PostActionRunnable and the rate listeners.
 */
package app.list;

import android.graphics.Color;
import android.view.Window;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import java.util.ArrayList;

import base.BaseActivity;
import app.gallery.MediaGridAdapter;
import app.media.util.AppPrefs;
import app.media.util.ConfigPrefs;
import app.media.util.SelectionActionCallback;
import model.MediaItem;
import js.node.media.save.okhttp.custom.WrapManager;
import js.node.media.save.okhttp.http.SCHttp;
import js.node.media.save.okhttp.http.VideoViewActivity;
import js.node.media.save.okhttp.texttypeface.subType;

public class ItemListFragment extends Fragment {
   public static final int DEFAULT_CODE = 0;
   public ArrayList<MediaItem> items = new ArrayList<>();
   /**
    * Taken from the extra_code argument, with 1 as the default; openViewer starts the image viewer
    * only for 1.
    */
   public int code;
   public BaseActivity activity;
   public MediaGridAdapter adapter;
   public ConfigPrefs settings;
   public AppPrefs prefs;
   /**
    * Value from AppPrefs.getShowAd(); only the exact string "show" turns on the wait-dialog path.
    */
   public String showAd;
   /**
    * Cleared after the first RESULT_OK from a viewer, so the rate dialog is offered at most once
    * per fragment instance.
    */
   public boolean showRateDialog = true;
   public int rateCount;
   /**
    * Copy of AppPrefs.getRate() taken in onViewCreated; only 0 lets the rate dialog appear.
    */
   public int rateState = 0;
   public Dialog rateDialog;
   public Handler handler;
   public AlertDialog waitDialog;
   /**
    * Tap counter for openWithWaitDialog, starting at 0 and then cycling through 1, 2 and 3.
    */
   public int dialogState;
   /**
    * Created by startSelection only while null; DeleteConfirmListener and setUserVisibleHint
    * finish it.
    */
   public ActionMode actionMode;

   /**
    * Stores code under extra_code, the key onViewCreated reads back.
    */
   public static ItemListFragment newInstance(int code) {
      ItemListFragment fragment = new ItemListFragment();

      try {
         Bundle args = new Bundle();
         args.putInt("extra_code", code);
         fragment.setArguments(args);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return fragment;
   }

   /**
    * Enters multi-select. The first call starts a support action mode with SelectionActionCallback
    * and turns on the adapter overlay; later calls only refresh the title from
    * selectedItems.size(), e.g. "2 selected".
    */
   public static void startSelection(ItemListFragment host, int position) {
      try {
         if(host.actionMode == null) {
            SelectionActionCallback callback = new SelectionActionCallback(host, host.adapter);
            host.actionMode = ((BaseActivity)host.getActivity()).getDelegate().startSupportActionMode(callback);

            try {
               host.adapter.overlayVisible = true;
               host.adapter.notifyDataSetChanged();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if(host.actionMode != null) {
            host.actionMode.setTitle(host.adapter.selectedItems.size() + " selected");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Chooses per tap between opening the viewer at once and going through the wait dialog. From
    * state 0 a tap opens directly and moves to 1; at 1 the dialog path runs and sets 2; at 2 it
    * opens directly and moves to 3; at 3 it opens directly, wraps to 0 and increments to 1. So
    * taps 2, 5, 8 and so on take the dialog path.
    */
   public static void openWithWaitDialog(ItemListFragment host, int position) {
      if(host.dialogState == 1) {
         // Breaking out of this block skips both the dialog and the posted PostActionRunnable, yet
         // dialogState still moves to 2 below.
         showDialog: {
            if(host.showAd != null && host.showAd.equals("show")) {
               try {
                  if(!host.activity.isFinishing()) {
                     try {
                        // nothing new is scheduled while the wait dialog is still visible
                        if(host.waitDialog != null && host.waitDialog.isShowing()) {
                           break showDialog;
                        }

                        View view = LayoutInflater.from(host.activity).inflate(R.layout.dg_layout, null);
                        AlertDialog dialog = new AlertDialog.Builder(host.activity).create();
                        host.waitDialog = dialog;
                        dialog.setView(view);
                        // Cancelable is forced off, so back cannot
                        // close it; PostActionRunnable dismisses it.
                        host.waitDialog.setCancelable(false);
                        // A fully transparent background, so only the dg_layout content is
                        // visible.
                        host.waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        host.waitDialog.show();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     // Posted even when building the dialog failed, because that failure is caught
                     // just above; after 1000 ms the runnable opens the viewer.
                     PostActionRunnable action = new PostActionRunnable(host, position);
                     host.handler.postDelayed(action, 1000L);
                  }
               } catch (Exception e) {
                  // If anything above throws, a visible dialog is closed and the viewer opened
                  // directly, so the tap still opens the item.
                  try {
                     if(!host.activity.isFinishing() && host.waitDialog != null && host.waitDialog.isShowing()) {
                        host.waitDialog.dismiss();
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }

                  host.openViewer(position);
                  e.printStackTrace();
               }
            } else {
               // Without the "show" flag the dialog step is skipped but the tap still counts as
               // the dialog turn.
               host.openViewer(position);
            }
         }

         host.dialogState = 2;
      } else {
         host.openViewer(position);
         if(host.dialogState == 3) {
            host.dialogState = 0;
         }

         ++host.dialogState;
      }

   }

   /**
    * Flips the selection state at position; SparseBooleanArray.get returns false for a key it
    * lacks, so an untouched item becomes selected. The title is then refreshed from
    * selectedItems.size().
    */
   public static void toggleSelection(ItemListFragment host, int position) {
      try {
         try {
            host.adapter.setItemSelected(position, !host.adapter.selectedItems.get(position));
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(host.actionMode != null) {
            host.actionMode.setTitle(host.adapter.selectedItems.size() + " selected");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Closes a visible wait dialog and drops every pending message and runnable on handler, so a
    * PostActionRunnable posted in the last second does not open a viewer after the fragment is
    * gone.
    */
   @Override
   public void onDestroy() {
      try {
         if(!this.activity.isFinishing() && this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         this.handler.removeCallbacksAndMessages(null);
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.onDestroy();
   }

   /**
    * Nothing is set up unless onAttach stored a BaseActivity.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      if(this.activity != null) {
         this.code = getArguments().getInt("extra_code", 1);

         try {
            // handler is created only here, and openWithWaitDialog and onDestroy both use it.
            this.handler = new Handler();
            this.settings = new ConfigPrefs(this.activity);
            this.prefs = new AppPrefs(this.activity);
            this.showAd = this.prefs.getShowAd();
            this.rateState = this.prefs.getRate();
         } catch (Exception e) {
            e.printStackTrace();
         }

         RecyclerView rvSelf = (RecyclerView)view.findViewById(R.id.recyclerViewSaved);
         rvSelf.setLayoutManager(new WrapManager(this.activity, 3));
         rvSelf.setHasFixedSize(true);
         rvSelf.setAdapter(this.adapter);
         // This adapter replaces the one set just above, and it is the one that startSelection,
         // toggleSelection, DeleteConfirmListener and ReloadRunnable use.
         this.adapter = new MediaGridAdapter(this.activity, this.items, this.code);
         rvSelf.setAdapter(this.adapter);
         this.adapter.clickCallback = new ClickActionsCallback(this);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   /**
    * activity stays null when the host is not a BaseActivity, and onViewCreated then builds
    * nothing.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if(context instanceof BaseActivity) {
         this.activity = (BaseActivity)context;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.frag_itemlist, container, false);
   }

   /**
    * A new ListLoadTask is started with this fragment on every resume.
    */
   @Override
   public void onResume() {
      super.onResume();

      try {
         (new ListLoadTask(this)).execute();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Any change of visibility, shown or hidden, ends an open selection action mode before the
    * superclass records the hint.
    */
   @Override
   public void setUserVisibleHint(boolean visible) {
      try {
         if(this.actionMode != null) {
            this.actionMode.finish();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.setUserVisibleHint(visible);
   }

   /**
    * Passes the whole items list and the tapped position to SCHttp for code 1 and to
    * VideoViewActivity for any other code; request code 100 is what onActivityResult checks for.
    */
   public final void openViewer(int pos) {
      if(this.code == 1) {
         Intent imageIntent = new Intent(this.activity, SCHttp.class);
         imageIntent.putParcelableArrayListExtra("extra_list", this.items);
         imageIntent.putExtra("extra_position", pos);
         this.startActivityForResult(imageIntent, 100);
      } else {
         Intent videoIntent = new Intent(this.activity, VideoViewActivity.class);
         videoIntent.putParcelableArrayListExtra("extra_list", this.items);
         videoIntent.putExtra("extra_position", pos);
         this.startActivityForResult(videoIntent, 100);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only reacts when the viewer finished with RESULT_OK.
      if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
         // Showing the prompt needs three things: the first such result in this instance, a stored
         // rate of 0, and getRateApp() equal to "false".
         if(this.showRateDialog && this.rateState == 0 && this.settings.getRateApp() != null && this.settings.getRateApp().equals("false")) {
            Activity context = this.getActivity();

            try {
               // A dialog built earlier is shown again; otherwise a new one is built with no title
               // and a transparent background, and its views are wired to RateClickListener,
               // RateCancelListener and RatingListener.
               if(this.rateDialog == null || !this.rateDialog.isShowing()) {
                  if(this.rateDialog != null) {
                     this.rateDialog.show();
                  } else if(!context.isFinishing()) {
                     this.rateDialog = new Dialog(context);
                     this.rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     this.rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     this.rateDialog.setContentView(R.layout.rate_dialog);
                     RatingBar ratingBar = (RatingBar)this.rateDialog.findViewById(R.id.ratingBar);
                     subType tvRatingScale = (subType)this.rateDialog.findViewById(R.id.tvRatingScale);
                     View rlOk = this.rateDialog.findViewById(R.id.rlRate);
                     View rlCancel = this.rateDialog.findViewById(R.id.rlCancel);

                     rlOk.setOnClickListener(new RateClickListener(this, context));
                     rlCancel.setOnClickListener(new RateCancelListener(this, context));
                     ratingBar.setOnRatingBarChangeListener(new RatingListener(this, tvRatingScale));
                     if(!context.isFinishing()) {
                        try {
                           this.rateDialog.show();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Cleared whether or not the dialog appeared, so later results never show it again in
         // this instance.
         this.showRateDialog = false;
         // Only a returned Intent starts a new ListLoadTask.
         if(data != null) {
            try {
               data.getIntExtra("pos", 0);
               (new ListLoadTask(this)).execute();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /** Hands the grid's taps and long presses to this fragment. */
   public static class ClickActionsCallback implements MediaGridAdapter.ItemClickCallback {
      public final ItemListFragment fragment;

      public ClickActionsCallback(ItemListFragment fragment) {
         this.fragment = fragment;
      }
   }
}

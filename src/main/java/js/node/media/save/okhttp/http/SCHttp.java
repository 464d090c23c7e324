/*
 * Full-screen swipe viewer for saved images, given as MediaItem parcelables under extra_list with
 * a start index under extra_position, or restored from saved state on recreation.
 * MediaPagerAdapter builds one ImageFragment per item path. updateFileInfo derives the current
 * File, the user name shown on screen and the media id from the file name at position. The share,
 * repost and Instagram buttons all act on that File or id. The delete button opens a confirmation
 * sheet, removeItem drops the entry and its file, and the activity finishes once no items remain.
 */
package js.node.media.save.okhttp.http;

import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.google.android.material.bottomsheet.BottomSheetDialog;


import app.ui.DismissClickListener;
import app.ui.ScreenPageListener;

import model.MediaItem;

import app.list.ImageFragment;

import app.media.util.MediaShareUtils;

import java.io.File;
import java.util.ArrayList;

import js.node.media.save.okhttp.custom.HackyItem;

public class SCHttp extends BaseActivity {

    /**
     * When true at the moment the list becomes empty, removeItem replaces the result with one
     * carrying the pager's current index; nothing in this class sets it.
     */
    public boolean hasChanges;
    public LinearLayout repostButton;

    public HackyItem pager;
    public MediaPagerAdapter pagerAdapter;

    /**
     * Index into mediaList that updateFileInfo reads; onCreate takes it from the extras or saved
     * state, and onSaveInstanceState stores it again.
     */
    public int position;
    /**
     * Null when the file name lacks the expected markers, in which case openInInstagram opens by
     * user name instead.
     */
    public String mediaId;
    public TextView userNameView;
    public ArrayList<MediaItem> mediaList;
    /**
     * The File for mediaList at position, replaced on each updateFileInfo call; share, repost and
     * removeItem all act on it.
     */
    public File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_screen_view);
        try {
            // Saved state takes priority over the launching intent, so a recreated activity
            // reopens the list and index it was showing.
            if (savedInstanceState != null) {
                this.mediaList = savedInstanceState.getParcelableArrayList("extra_list");
                this.position = savedInstanceState.getInt("extra_position", 0);
            } else {
                this.mediaList = this.getIntent().getParcelableArrayListExtra("extra_list");
                this.position = this.getIntent().getIntExtra("extra_position", 0);
            }
            // An absent or empty list finishes the activity at once, and the return skips the view
            // setup that would otherwise index into the list.
            if (this.mediaList == null || this.mediaList.isEmpty()) {
                this.finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("showad", "show");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        this.getDelegate().setSupportActionBar(toolbar);
        toolbarText.setText(toolbar.getTitle());
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.userNameView = this.findViewById(R.id.txtUserName);

        this.pager = this.findViewById(R.id.pagerImageSwipe);
        repostButton = findViewById(R.id.ivRepost);
        // Must run after userNameView is looked up, because it writes the parsed user name into
        // that view.
        updateFileInfo();
        this.pagerAdapter = new MediaPagerAdapter(this.getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        // The start page is set before the page listener is added, so this initial jump is not
        // delivered to that listener.
        this.pager.setCurrentItem(this.position);
        this.pager.addOnPageChangeListener(new ScreenPageListener(this));
        this.findViewById(R.id.imgShareFullScreen).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MediaShareUtils.shareMedia(SCHttp.this, SCHttp.this.file.getAbsolutePath(), true);
            }
        });
        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // If sharing to Instagram throws, openInstagramPlayStore is called instead.
                    MediaShareUtils.shareFileToInstagram("image/*",file,SCHttp.this);

                }catch (Exception e){
                    MediaShareUtils.openInstagramPlayStore(SCHttp.this);
                    e.printStackTrace();
                }
            }
        });
        this.findViewById(R.id.ivWallpaper).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openInInstagram();
            }
        });
        findViewById(R.id.layoutViewOnInstagram).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openInInstagram();
            }
        });
        this.findViewById(R.id.ivDelete).setOnClickListener(new DeleteButtonListener(this));
        // RESULT_OK with an empty intent is set up front, so leaving without deleting still
        // reports OK; removeItem may later replace it with an intent carrying pos.
        setResult(RESULT_OK, new Intent());
    }

    public class MediaPagerAdapter extends FragmentStatePagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return SCHttp.this.mediaList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String filePath = SCHttp.this.mediaList.get(position).path;
            Fragment imageFragment = new ImageFragment();
            try {
                Bundle bundle = new Bundle();
                bundle.putString("file_path", filePath);
                imageFragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so after a
            // removal the later pages shift down instead of showing cached fragments.
            return POSITION_NONE;
        }

        /**
         * Removes the list entry at the given index, deletes the current File from disk and its
         * media entry, then refreshes the pager and the file info. Once the list is empty it sets
         * the pos result if hasChanges is true, finishes, and applies a slide transition.
         */
        public void removeItem(final int position) {
            SCHttp.this.mediaList.remove(position);
            if (SCHttp.this.file.exists()) {
                SCHttp.this.file.delete();
                MediaShareUtils.deleteMediaEntry(SCHttp.this.getContentResolver(), SCHttp.this.file);
            }
            // The adapter is refreshed before updateFileInfo, which only changes the fields while
            // items remain.
            SCHttp.this.pagerAdapter.notifyDataSetChanged();
            SCHttp.this.updateFileInfo();
            if (SCHttp.this.mediaList.size() <= 0) {
                if (SCHttp.this.hasChanges) {
                    Intent data = new Intent();
                    data.putExtra("pos", SCHttp.this.pager.getCurrentItem());
                    SCHttp.this.setResult(RESULT_OK, data);
                }
                SCHttp.this.finish();
                try {
                    SCHttp.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // file names carry the user name before "+_" and the media id between "+_" and "_+"
    public final void updateFileInfo() {
        // On an empty list nothing is updated, so file and mediaId keep their previous values.
        if (this.mediaList.size() > 0) {
            this.file = new File(this.mediaList.get(this.position).path);
            String userName = null;
            try {
                // For a name such as alice+_123_+.jpg the user name is alice; without "+_",
                // indexOf returns -1, substring throws, and the whole file name is shown instead.
                userName = this.file.getName().substring(0, this.file.getName().indexOf("+_"));
                this.userNameView.setText(userName);
            } catch (Exception e) {
                e.printStackTrace();
                this.userNameView.setText(this.file.getName());
            }
            try {
                // For alice+_123_+.jpg, namePart is alice+_123 and mediaId becomes 123; without
                // "_+", substring throws and mediaId is set to null.
                String namePart = this.file.getName().substring(0, this.file.getName().lastIndexOf("_+"));
                this.mediaId = namePart.substring(namePart.indexOf("+_") + 2);
            } catch (Exception e2) {
                this.mediaId = null;
            }
        }
    }


    /**
     * Opens a bottom sheet asking to confirm deletion. OK goes to DeleteClickListener and Cancel
     * to DismissClickListener.
     */
    private class DeleteButtonListener implements View.OnClickListener {

        SCHttp context;

        DeleteButtonListener(SCHttp context) {
            this.context = context;
        }

        public void onClick(View v) {
            try {
                // No sheet is shown once the activity is finishing, so no dialog is attached to a
                // window that is going away.
                if (!this.context.isFinishing()) {
                    // The typeface is loaded from assets on every click and applied to both
                    // buttons.
                    Typeface typeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "ubuntu_bold.ttf");
                    View dialogView = this.context.getLayoutInflater().inflate(R.layout.bottom_sheet_delete, null);
                    BottomSheetDialog dialog = new BottomSheetDialog(this.context);
                    // A fully transparent window background, so only the sheet layout shows.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((AppCompatTextView) dialogView.findViewById(R.id.txttitle))
                            .setText(this.context.getResources().getString(R.string.delete_img));
                    Button okButton = dialogView.findViewById(R.id.ok);
                    okButton.setTypeface(typeface);
                    okButton.setOnClickListener(new DeleteClickListener(this.context, dialog));
                    Button cancelButton = dialogView.findViewById(R.id.cancel);
                    cancelButton.setTypeface(typeface);
                    cancelButton.setOnClickListener(new DismissClickListener(this.context, dialog));
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openInInstagram() {
        try {
            // With no media id the link is Secure.Aux(1), then the shown user name text (the whole
            // file name if parsing failed), then Secure.Aux(9); with an id it is Secure.Aux(10)
            // followed by the id.
            if (this.mediaId == null || this.mediaId.equals("")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Secure.Aux(1) + this.userNameView.getText() + Secure.Aux(9)));
                    // Limiting the intent to the Instagram package makes startActivity throw when
                    // that app is not installed, which leads to openInstagramPlayStore.
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    MediaShareUtils.openInstagramPlayStore(this);
                    return;
                }
            } else {
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(Secure.Aux(10) + this.mediaId));
                    intent2.setPackage("com.instagram.android");
                    startActivity(intent2);
                    return;
                } catch (Exception e2) {
                    MediaShareUtils.openInstagramPlayStore(this);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Uses the same keys as the launch extras, so onCreate reads either source in the same
            // way.
            savedInstanceState.putParcelableArrayList("extra_list", this.mediaList);
            savedInstanceState.putInt("extra_position", this.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(savedInstanceState);
    }
}

/*
 * Full-screen swipe viewer for StatusItem entries, given under list with a start index under pos,
 * or restored from saved state on recreation. StatusPagerAdapter creates one VideoFragment per
 * item's filePath. updateCurrentUrl keeps currentUrl on the filePath of the item at position,
 * which the share button sends. The download button opens a non-cancelable dialog and starts a
 * DownloadTask on the thread pool for the item at position.
 */
package js.node.media.save.okhttp.http;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.avalon.quicksave.R;

import app.download.DialogHolder;

import app.list.VideoFragment;

import app.ui.DownloadTask;
import app.ui.VideoPageListener;

import model.StatusItem;

import app.media.util.MediaShareUtils;

import java.io.File;
import java.util.ArrayList;

public class SFApp extends BaseActivity {

    public int position;
    /**
     * Starts empty, but onCreate replaces it with the incoming list; a null or empty list finishes
     * the activity.
     */
    public ArrayList<StatusItem> items = new ArrayList<>();

    public File saveDir;
    public ViewPager viewPager;
    public String currentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_f);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        toolbarText.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            if (savedInstanceState != null) {
                this.items = savedInstanceState.getParcelableArrayList("list");
                this.position = savedInstanceState.getInt("pos", 0);
            } else {
                this.items = getIntent().getParcelableArrayListExtra("list");
                this.position = getIntent().getIntExtra("pos", 0);
            }
            // A missing or empty list finishes the activity and returns before any view that
            // indexes into items is set up.
            if (this.items == null || this.items.isEmpty()) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveDir = MediaShareUtils.getSaveDir();
        this.viewPager = findViewById(R.id.pagerVideoSwipe);
        LinearLayout share = findViewById(R.id.imgShareFullScreen);
        // Must run after items and position are known, since it reads items.get(position).
        updateCurrentUrl();
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                MediaShareUtils.shareMedia(SFApp.this, SFApp.this.currentUrl, false);
            }
        });
        StatusPagerAdapter statusPagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(statusPagerAdapter);
        this.viewPager.setCurrentItem(position);
        this.viewPager.addOnPageChangeListener(new VideoPageListener(this));
        this.findViewById(R.id.ivDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time, so the download uses whatever index position holds at that
                // moment.
                String url = items.get(position).url;
                String path = items.get(position).filePath;
                View dialogView = View.inflate(SFApp.this, R.layout.download_dialog, null);
                AppCompatTextView cancelButton = dialogView.findViewById(R.id.btnCancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(SFApp.this);
                builder.setView(dialogView);
                DialogHolder downloadDialog = new DialogHolder();
                downloadDialog.dialogBuilder = builder;
                // not cancelable while the download runs
                downloadDialog.setCancelable(false);
                // The dialog may not exist yet. When it does, it is also made non-cancelable
                // directly, in addition to the holder flag.
                Dialog dialog = downloadDialog.getDialog();
                if (dialog != null) {
                    dialog.setCancelable(false);
                }
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing on the default serial executor. DocumentFile.fromSingleUri supplies the
                // display name resolved for the url, and path is the item's filePath.
                new DownloadTask(SFApp.this, cancelButton, downloadDialog, DocumentFile.fromSingleUri(SFApp.this, Uri.parse(url)).getName(), path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void updateCurrentUrl() {
        try {
            // An out-of-range position is caught and logged, leaving currentUrl unchanged.
            currentUrl = items.get(position).filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Keys match the launch extras, so onCreate can read either source the same way.
            savedInstanceState.putParcelableArrayList("list", this.items);
            savedInstanceState.putInt("pos", this.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(savedInstanceState);
    }


    public class StatusPagerAdapter extends FragmentStatePagerAdapter {

        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return VideoFragment.newInstance(items.get(position).filePath);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged rebuild every page rather than reuse
            // cached fragments.
            return POSITION_NONE;

        }
    }
}

/*
 * Lists the status files of a folder the user picks with the system document-tree picker, and
 * opens SFApp at a tapped file. onCreate either asks for the folder or loads it, depending on
 * whether a folder string is stored. onActivityResult keeps the grant, stores the tree URI and
 * loads. loadStatuses sends the user back to the picker when the folder can't be listed. The same
 * statuses list object is given to the adapter and later to SFApp, so it is cleared and refilled,
 * never replaced.
 */
package js.node.media.save.okhttp.http;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.avalon.quicksave.R;

import java.util.ArrayList;

import app.gallery.ImageListAdapter;
import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;
import js.node.media.save.okhttp.custom.WrapManager;
import model.StatusItem;

/**
 * The status saver: lists the status files of the folder the user granted through the system
 * folder picker (kept in AppPrefs under "WpDirectory"); a tap opens SFApp at that status.
 */
public class STHttp extends BaseActivity implements ImageListAdapter.ImageClickListener {
    /**
     * The request code that ties the picker's answer back to onActivityResult.
     */
    public static final int PICK_FOLDER = 201;

    public AppPrefs prefs;
    public ArrayList<StatusItem> statuses = new ArrayList<>();
    public ImageListAdapter adapter;
    public TextView emptyView;
    /** Taps since the last wait dialog: every third tap waits (ImageListAdapter). */
    public int clickCount;
    /** "show" when ads, and so the wait dialog, are on. */
    public String dialogMode;
    public Dialog loadingDialog;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        toolbarText.setText(getString(R.string.status_saver));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new AppPrefs(this);
        dialogMode = prefs.getShowAd();
        handler = new Handler();
        emptyView = findViewById(R.id.emptyView);
        RecyclerView list = findViewById(R.id.statusList);
        // The second argument asks for three items per row.
        list.setLayoutManager(new WrapManager(this, 3));
        adapter = new ImageListAdapter(this, statuses);
        adapter.listener = this;
        list.setAdapter(adapter);
        // An empty stored value means no folder has been granted yet, so the picker opens at once
        // instead of a load.
        if (prefs.getWpDirectory().isEmpty()) {
            pickFolder();
        } else {
            loadStatuses();
        }
    }

    /** Asks the user for the status folder with the system folder picker. */
    public void pickFolder() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a null intent or a missing URI leaves the stored folder and the list
        // unchanged.
        if (requestCode == PICK_FOLDER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            try {
                // Persisting the grant lets the stored URI keep working across restarts. A failure
                // here is only logged, and the URI is still stored and listed.
                getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.prefs.edit().putString("WpDirectory", tree.toString()).apply();
            loadStatuses();
        }
    }

    /** Lists the granted folder's files; without access the folder is asked for again. */
    public void loadStatuses() {
        DocumentFile[] files = MediaShareUtils.listChildDocuments(this, prefs.getWpDirectory());
        // A null array means the folder could not be listed, so the picker opens again. This can
        // repeat each time access fails.
        if (files == null) {
            pickFolder();
            return;
        }
        statuses.clear();
        for (DocumentFile file : files) {
            // Subfolders are skipped. Each file becomes one item whose three fields all hold the
            // same document URI string, so every screen that reads any of them gets the same
            // value.
            if (file.isFile()) {
                StatusItem item = new StatusItem();
                item.path = item.filePath = item.url = file.getUri().toString();
                statuses.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // The empty hint shows only when no file was found, and it is hidden again after a later
        // load finds files.
        emptyView.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens SFApp at the tapped status. */
    public void openItem(int position) {
        Intent intent = new Intent(this, SFApp.class);
        // SFApp receives the whole list along with the tapped index, not just the one item.
        intent.putParcelableArrayListExtra("list", statuses);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Searches users by the typed name and lists the matches. A click on the search icon checks the
 * input and calls search, which, when online, builds a URL from the query and secretValues[25] and
 * hands it to AdLoader.searchUsers with a SearchCallback. Results replace the contents of the
 * shared results list, and the adapter is told to redraw. Typing is watched only to reset the
 * screen when the input becomes empty. statusText, progressBar and resultsList are switched
 * between a prompt, a loading state and a result list.
 */
package js.node.media.save.okhttp.http;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import model.SearchCallback;
import model.UserItem;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import remote.AdManager;
import remote.ServiceLocator;
import app.gallery.UserListAdapter;
import app.media.AdLoader;

import java.util.ArrayList;

/**
 * Searches users by name and shows the results in a list.
 */
public class DHPHttp extends BaseActivity implements TextWatcher, UserListAdapter.AdapterListener, View.OnClickListener {

    /**
     * Read by the click handler to build the query and by the callback to ignore late results
     * after a clear.
     */
    public AppCompatEditText usernameInput;
    public AppPrefs prefs;
    public RecyclerView resultsList;
    public UserListAdapter resultAdapter;
    public AppCompatTextView statusText;
    public AppCompatImageView searchButton;
    public ProgressBar progressBar;
    /**
     * Filled from Secure.aux(3); index 25 is read for the search URL, so fewer than 26 entries
     * throws in search, and its inner try catches that.
     */
    public String[] secretValues;
    public AdManager configService;
    /**
     * Only cleared and refilled in place, never reassigned, after being handed to the adapter in
     * onCreate.
     */
    public ArrayList<UserItem> results = new ArrayList<>();

    /**
     * Empty, as is beforeTextChanged; only onTextChanged reacts to typing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_insta_dp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        textView.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.prefs = new AppPrefs(this);
        secretValues = Secure.aux(3);
        configService = ServiceLocator.getInstance(this).create(AdManager.class);
        this.statusText = (AppCompatTextView) findViewById(R.id.searchText);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        this.usernameInput = (AppCompatEditText) findViewById(R.id.editText);
        this.searchButton = (AppCompatImageView) findViewById(R.id.searchBtn);
        this.resultsList = (RecyclerView) findViewById(R.id.listDPs);
        // The activity serves as both the text watcher and the search button's click listener.
        this.usernameInput.addTextChangedListener(this);
        this.searchButton.setOnClickListener(this);
        try {
            this.resultAdapter = new UserListAdapter(this, this.results);
            this.resultsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            this.resultsList.setHasFixedSize(true);
            this.resultsList.setAdapter(this.resultAdapter);
            // The adapter's listener is set after construction; this class implements
            // UserListAdapter.AdapterListener.
            this.resultAdapter.listener = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline, the given message is replaced by the connection message, so a no_found status
     * can read as a connection problem.
     */
    public final void showStatus(String str) {
        if (MediaShareUtils.isNetworkConnected(this)) {
            this.statusText.setText(str);
        } else {
            this.statusText.setText(getResources().getString(R.string.connection));
        }
    }

    /**
     * query is final because the callback reads it after search returns.
     */
    public final void search(final String query) {
        try {
            if (MediaShareUtils.isNetworkConnected(this)) {
                try {
                    String[] values = this.secretValues;
                    // Offline calls do nothing here; onClick already handles that case before
                    // calling search.
                    AdLoader.searchUsers(this, values, this.configService, this.prefs, MediaShareUtils.buildSearchUrl(this, query, values[25]), new SearchCallback() {
                        public void onResults(ArrayList<UserItem> list) {
                            if (list != null) {
                                try {
                                    // Results are applied only while the input is non-empty; after
                                    // the input was cleared, a late response changes nothing.
                                    if (DHPHttp.this.usernameInput.getText().length() != 0) {
                                        DHPHttp.this.results.clear();
                                        DHPHttp.this.results.addAll(list);
                                        DHPHttp.this.resultAdapter.notifyDataSetChanged();
                                        DHPHttp.this.progressBar.setVisibility(View.GONE);
                                        DHPHttp.hideKeyboard(DHPHttp.this);
                                        // An empty result hides the list and shows no_found as the
                                        // status.
                                        if (DHPHttp.this.results.size() == 0) {
                                            DHPHttp.this.resultsList.setVisibility(View.GONE);
                                            DHPHttp.this.statusText.setVisibility(View.VISIBLE);
                                            DHPHttp.this.showStatus(DHPHttp.this.getResources().getString(R.string.no_found));
                                        } else if (query.length() == 0) {
                                            try {
                                                DHPHttp.this.results.clear();
                                                DHPHttp.this.resultAdapter.notifyDataSetChanged();
                                                DHPHttp.this.resultsList.setVisibility(View.GONE);
                                                DHPHttp.this.progressBar.setVisibility(View.GONE);
                                                DHPHttp.hideKeyboard(DHPHttp.this);
                                                DHPHttp.this.usernameInput.clearFocus();
                                                DHPHttp.this.statusText.setVisibility(View.VISIBLE);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            // Only a non-empty result for a non-empty query shows
                                            // the list.
                                            DHPHttp.this.resultsList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // A null list clears the results but leaves the progress bar and
                                // the views as they were.
                                DHPHttp.this.results.clear();
                                DHPHttp.this.resultAdapter.notifyDataSetChanged();
                            }
                        }

                        // Unlike onResults, failure does not check whether the input was cleared;
                        // it always hides the list and shows no_found.
                        public void onFailure() {
                            DHPHttp.this.results.clear();
                            DHPHttp.this.resultAdapter.notifyDataSetChanged();
                            DHPHttp.this.progressBar.setVisibility(View.GONE);
                            DHPHttp.this.resultsList.setVisibility(View.GONE);
                            DHPHttp.this.statusText.setVisibility(View.VISIBLE);
                            DHPHttp.this.showStatus(DHPHttp.this.getResources().getString(R.string.no_found));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs right after searchUsers returns, before any callback, and clears the list
                // at once for an empty query.
                if (query.length() == 0) {
                    try {
                        this.results.clear();
                        this.resultAdapter.notifyDataSetChanged();
                        this.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides with HIDE_NOT_ALWAYS; nothing happens when no view has focus or it has no window token.
     */
    public static void hideKeyboard(DHPHttp activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null && inputMethodManager != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Only the change to empty input is handled: results are cleared, loading stops and the
        // search_username prompt shows; list visibility is left unchanged.
        if (text.length() == 0) {
            try {
                this.results.clear();
                this.resultAdapter.notifyDataSetChanged();
                this.progressBar.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                showStatus(getResources().getString(R.string.search_username));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Input made only of whitespace is rejected, but the query passed on is not trimmed: "
            // bob " is searched as " bob ".
            if (this.usernameInput.getText() == null || TextUtils.isEmpty(this.usernameInput.getText().toString().trim())) {
                MediaShareUtils.showToast(this, "Enter UserName !");
                return;
            }
            // The status is hidden but keeps its text.
            this.statusText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            String query = this.usernameInput.getText().toString();
            if (MediaShareUtils.isNetworkConnected(this)) {
                try {
                    if (!TextUtils.isEmpty(query)) {
                        search(query);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When offline, loading is undone and the connection message is set directly.
                this.progressBar.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText(getResources().getString(R.string.connection));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The home button acts like Back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

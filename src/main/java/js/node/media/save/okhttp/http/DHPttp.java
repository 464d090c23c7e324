/*
 * Runs a live name search: every edit of the input clears the list, shows the spinner and, when
 * online and non-empty, sends a request through ApiClient. Android calls beforeTextChanged,
 * onTextChanged and afterTextChanged in that order for each edit, so the screen is first reset and
 * afterTextChanged then decides between searching, the empty-input prompt and the offline message.
 * A reply is applied only if the input still holds the text it was sent for, so late replies to
 * older text are dropped. The field results is the one list given to SearchAdapter; it is cleared
 * and refilled in place, always followed by refresh. Tapping a row opens the image viewer through
 * ApiClient.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.avalon.quicksave.R;

import app.core.shared.common.base.service.ApiClient;
import app.core.shared.common.base.model.MediaItem;
import app.core.shared.common.base.model.SearchCallback;

import java.util.ArrayList;

import js.node.media.save.okhttp.adapter.AppUtils;
import js.node.media.save.okhttp.adapter.SearchAdapter;

public class DHPttp extends AppCompatActivity implements TextWatcher, SearchAdapter.ItemClickListener {

    ProgressBar progressBar;
    AppCompatTextView statusText;
    AppCompatEditText searchInput;

    SearchAdapter resultAdapter;
    RecyclerView resultList;

    ApiClient apiClient;
    /**
     * Never reassigned, so the adapter built in setupResults keeps working on this list; each
     * change here is followed by resultAdapter.refresh().
     */
    ArrayList<MediaItem> results = new ArrayList<>();

    /**
     * getCurrentFocus can return null when no view has focus; the resulting exception is caught
     * and the keyboard is left as it is.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after onTextChanged has already cleared the list and shown the spinner for this
        // edit.
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                statusText.setVisibility(View.GONE);
                // The text is reset while hidden.
                statusText.setText(getResources().getString(R.string.search_username));
                try {
                    // Only non-empty text is searched; the empty case is handled just below.
                    if (!TextUtils.isEmpty(s)) {
                        search(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Input emptied: the spinner from onTextChanged is hidden, the prompt set above is
                // shown again, and the keyboard and focus are dropped.
                if (s.length() == 0) {
                    try {
                        results.clear();
                        resultAdapter.refresh();
                        progressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        hideKeyboard();
                        searchInput.clearFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Offline: no request is sent; the list was already cleared by onTextChanged, so
                // only the connection message stays visible.
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Here s is the text before the edit, so this runs when the first character is typed into
        // an empty input; onTextChanged then hides the status and shows the spinner.
        if (s.length() == 0) {
            try {
                results.clear();
                resultAdapter.refresh();
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after resultList has been found in onCreate; a failure is printed and leaves
     * resultAdapter null, which later calls catch.
     */
    private void setupResults() {
        try {
            resultAdapter = new SearchAdapter(this, results);
            resultList.setLayoutManager(new LinearLayoutManager(this));
            resultList.setHasFixedSize(true);
            resultList.setAdapter(resultAdapter);
            resultAdapter.setItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before the listener is added and setupResults runs, since both
        // use them.
        setContentView(R.layout.activity_insta_dp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        title.setText(toolbar.getTitle());
        getSupportActionBar().e(false);
        getSupportActionBar().d(true);

        apiClient = new ApiClient(this);
        statusText = (AppCompatTextView) findViewById(R.id.searchText);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        searchInput = (AppCompatEditText) findViewById(R.id.editText);
        resultList = (RecyclerView) findViewById(R.id.listDPs);

        searchInput.addTextChangedListener(this);
        setupResults();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Every edit starts from an empty list and a visible spinner; afterTextChanged or the
            // search reply hides the spinner again.
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            results.clear();
            resultAdapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * query is the input's live Editable, so its text can change while a request is in flight.
     */
    private void search(Editable query) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                try {
                    if (!TextUtils.isEmpty(query)) {
                        String reqUrl = AppUtils.buildSearchUrl(this, String.valueOf(query));
                        // A String snapshot of the text as sent, compared with the input when the
                        // reply arrives.
                        final String sent = String.valueOf(query);
                        // For example, typing "ab" then "abc" sends two requests; if the "ab"
                        // reply arrives while the input shows "abc", the check below drops it and
                        // only the "abc" reply fills the list.
                        apiClient.fetch(reqUrl, new SearchCallback() {
                            @Override
                            public void onResults(ArrayList<MediaItem> results) {
                                if (results != null) {
                                    try {
                                        // A reply is applied only while the input still holds
                                        // the text it was sent for; otherwise it is dropped.
                                        if (sent.equals(String.valueOf(searchInput.getText()))) {
                                            // The callback parameter hides the field, so the field
                                            // is named through DHPttp.this; it is cleared before
                                            // the new items are added so no rows from an older
                                            // reply remain.
                                            DHPttp.this.results.clear();
                                            resultAdapter.refresh();
                                            DHPttp.this.results.addAll(results);
                                            resultAdapter.refresh();
                                            progressBar.setVisibility(View.GONE);
                                            // An empty reply hides the list and shows the
                                            // not-found text, or the connection text when offline.
                                            if (DHPttp.this.results.size() == 0) {
                                                resultList.setVisibility(View.GONE);
                                                statusText.setVisibility(View.VISIBLE);
                                                showStatus(getResources().getString(R.string.no_found));
                                            } else if (query.length() == 0) {
                                                try {
                                                    DHPttp.this.results.clear();
                                                    resultAdapter.refresh();
                                                    resultList.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                    hideKeyboard();
                                                    searchInput.clearFocus();
                                                    statusText.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                resultList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null reply only empties the list; the spinner and status
                                    // are left as they were.
                                    DHPttp.this.results.clear();
                                    resultAdapter.refresh();
                                }
                            }

                            @Override
                            public void onFailure() {
                                // No parameter named results exists here, so this is the
                                // activity's field.
                                results.clear();
                                resultAdapter.refresh();
                                progressBar.setVisibility(View.GONE);
                                hideKeyboard();
                                searchInput.clearFocus();
                                resultList.setVisibility(View.GONE);
                                statusText.setVisibility(View.VISIBLE);
                                showStatus(getResources().getString(R.string.no_found));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same empty-input cleanup as in afterTextChanged, applied after the request
                // step.
                if (query.length() == 0) {
                    try {
                        results.clear();
                        resultAdapter.refresh();
                        progressBar.setVisibility(View.GONE);
                        hideKeyboard();
                        searchInput.clearFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStatus(String status) {
        // Offline always overrides the given message with the connection text.
        if (AppUtils.isNetworkAvailable(this)) {
            statusText.setText(status);
        } else {
            statusText.setText(getResources().getString(R.string.connection));
        }
    }

    @Override
    public void onItemClick(int position, ArrayList<MediaItem> items) {
        // Offline, or a row without an image URL, only hides the keyboard; otherwise the viewer
        // opens with that row's name and image URL.
        if (!AppUtils.isNetworkAvailable(this) || items.get(position).getImageUrl() == null) {
            AppUtils.hideKeyboard(searchInput);
        } else {
            apiClient.openImageView(this, items.get(position).getUserName(), items.get(position).getImageUrl());
        }
    }
}

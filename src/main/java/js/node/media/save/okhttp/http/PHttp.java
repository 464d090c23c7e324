/*
 * Shows a web page in an in-app WebView under a toolbar with an up button, loading the address
 * from Secure.Aux(5) about 100 ms after creation. The inner PolicyWebViewClient shows a toast each
 * time a page starts. When the main frame fails with an HTTP error or a network error, it hands
 * the same address to an ACTION_VIEW intent, and shows a toast if starting that intent throws. The
 * back key walks the WebView history before leaving, and onDestroy schedules detaching and
 * destroying the WebView three seconds later.
 */
package js.node.media.save.okhttp.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import app.media.util.MediaShareUtils;

public class PHttp extends BaseActivity {

    /**
     * Resolved once when the activity instance is created; the initial load and both error
     * fallbacks all use this same value.
     */
    public String url = Secure.Aux(5);
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        toolbarText.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webView);
        // The client is installed before loadUrl is scheduled, so page-start and error callbacks
        // go through PolicyWebViewClient from the first load on.
        webView.setWebViewClient(new PolicyWebViewClient());
        // Network images are blocked and automatic image loading is off, so the page loads without
        // fetching its images.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Enabling JavaScript is wrapped so that a failure here is only logged and the delayed
        // load below still runs.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The Handler is created on the main thread during onCreate, so loadUrl runs on that
            // thread about 100 ms later rather than inside onCreate itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PHttp.this.webView.loadUrl(PHttp.this.url);
                }
            }, 100);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public class PolicyWebViewClient extends WebViewClient {


        /**
         * This fires for any HTTP error status, including subresources; only a failure of the page
         * itself opens the external viewer.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (!request.isForMainFrame()) {
                return;
            }
            // fall back to the external browser when the page cannot be shown
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PHttp.this.url)));
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when no activity can take the ACTION_VIEW intent or starting it
                // otherwise throws.
                MediaShareUtils.showToast(PHttp.this, getResources().getString(R.string.toast_msg));
            }
        }

        /**
         * Network-level failures such as DNS or timeouts of the page itself get the same
         * external-viewer fallback as HTTP errors.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            try {
                // Same fallback as for HTTP errors: the page address goes to an outside viewer,
                // and the toast_msg string is shown if starting that viewer throws.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PHttp.this.url)));
            } catch (Exception e) {
                e.printStackTrace();
                MediaShareUtils.showToast(PHttp.this, getResources().getString(R.string.toast_msg));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result leaves link navigation inside this WebView instead of
            // handing links to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        PolicyWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Fires for every main-frame navigation, so the toast repeats when the user follows
            // links, not only on the first load.
            MediaShareUtils.showToast(PHttp.this, "Privacy Policy Loading");
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The runnable runs three seconds after the activity is destroyed. It detaches the
            // WebView from its parent before destroying it, and the null and parent checks skip
            // the work if the view is already gone or detached.
            this.webView.postDelayed(new Runnable() {
                public void run() {
                    if (PHttp.this.webView != null && PHttp.this.webView.getParent() != null) {
                        ((ViewGroup) PHttp.this.webView.getParent()).removeView(PHttp.this.webView);
                        PHttp.this.webView.destroy();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only leaves the activity when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {

            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, and the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

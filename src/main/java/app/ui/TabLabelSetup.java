package app.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avalon.quicksave.R;
import com.google.android.material.tabs.TabLayout;

import androidx.core.content.ContextCompat;

import js.node.media.save.okhttp.http.DHttp;

/**
 * Gives every tab a text label, highlighting the first one, and registers the tab style listener.
 */
public class TabLabelSetup implements Runnable {
    public final DHttp host;

    public TabLabelSetup(DHttp host) {
        this.host = host;
    }

    @Override
    public void run() {
        for (int p = 0; p < host.tabLayout.getTabCount(); p++) {
            TabLayout.Tab tab = host.tabLayout.getTabAt(p);

            if (tab == null) continue;
            try {
                // setCustomView attaches the label so it has layout params for the width and height
                // lines. Any exception skips that tab only.
                TextView label = new TextView(host);
                tab.setCustomView(label);
                label.setTextColor(ContextCompat.getColor(host.getApplicationContext(), R.color.subGray));
                label.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                label.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                label.setText(tab.getText());

                // The first tab starts bold and pink; the others stay gray.
                if (p == 0) {
                    label.setTypeface(null, Typeface.BOLD);
                    label.setTextColor(ContextCompat.getColor(host.getApplicationContext(), R.color.pink));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registers the listener only if an equal one is not already in the list.
        TabLayout layout = host.tabLayout;
        TabStyleListener listener = new TabStyleListener(host);
        layout.addOnTabSelectedListener(listener);
    }
}

package app.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avalon.quicksave.R;
import com.google.android.material.tabs.TabLayout;

import content.PermissionChecker;

import js.node.media.save.okhttp.http.TabbedActivity;

/**
 * Gives every tab a text label, highlighting the first one, and registers the tab style listener.
 */
public class TabLabelSetup implements Runnable {
    public final TabbedActivity host;

    public TabLabelSetup(TabbedActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        for (int p = 0; p < host.tabLayout.getTabCount(); p++) {
            TabLayout.Tab tab2 = host.tabLayout.getTabAt(p);

            if (tab2 == null) continue;
            try {
                // updateView attaches the label so it has layout params for the width and height
                // lines. Any exception skips that tab only.
                TextView label = new TextView(host);
                tab2.customView = label;
                tab2.updateView();
                label.setTextColor(PermissionChecker.getColor(host.getApplicationContext(), R.color.subGray));
                label.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                label.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                label.setText(tab2.text);

                // The first tab starts bold and pink; the others stay gray.
                if (p == 0) {
                    label.setTypeface(null, Typeface.BOLD);
                    label.setTextColor(PermissionChecker.getColor(host.getApplicationContext(), R.color.pink));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registers the listener only if an equal one is not already in the list.
        TabLayout layout = host.tabLayout;
        TabStyleListener listener = new TabStyleListener(host);
        if (!layout.selectedListeners.contains(listener)) {
            layout.selectedListeners.add(listener);
        }
    }
}

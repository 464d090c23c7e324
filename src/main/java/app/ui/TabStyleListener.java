package app.ui;

import android.widget.TextView;

import com.avalon.quicksave.R;
import com.google.android.material.tabs.TabLayout;

import app.compat.PermissionChecker;
import js.node.media.save.okhttp.http.DHttp;

/**
 * aUx moves the pager to the tab's AUZ index and shows its text bold in pink. Aux resets it to
 * normal weight in gray.
 */
public class TabStyleListener implements TabLayout.aUM_2 {
    public final DHttp host;

    public TabStyleListener(DHttp dHttp) {
        this.host = dHttp;
    }

    @Override
    public void Aux(TabLayout.coU_2 tabVar) {
        try {
            // Assumes the tab's auX is a TextView. Any other type throws, and the exception is
            // printed while the tab keeps its current style.
            TextView textView = (TextView) tabVar.auX;
            textView.setTypeface(null, 0);
            textView.setTextColor(PermissionChecker.getColor(this.host.getApplicationContext(), R.color.subGray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void aUx(TabLayout.coU_2 tabVar) {
        try {
            this.host.viewPager.setCurrentItem(tabVar.AUZ);
            TextView textView = (TextView) tabVar.auX;
            textView.setTypeface(null, 1);
            textView.setTextColor(PermissionChecker.getColor(this.host.getApplicationContext(), R.color.pink));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void aux(TabLayout.coU_2 tabVar) {
    }
}

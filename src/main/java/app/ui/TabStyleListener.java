package app.ui;

import android.widget.TextView;

import com.avalon.quicksave.R;
import com.google.android.material.tabs.TabLayout;

import androidx.core.content.ContextCompat;
import js.node.media.save.okhttp.http.DHttp;

/**
 * onTabSelected moves the pager to the tab's position and shows its text bold in pink; onTabUnselected resets it to
 * normal weight in gray.
 */
public class TabStyleListener implements TabLayout.OnTabSelectedListener {
    public final DHttp host;

    public TabStyleListener(DHttp dHttp) {
        this.host = dHttp;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tabVar) {
        try {
            // Assumes the tab's custom view is a TextView. Any other type throws, and the exception is
            // printed while the tab keeps its current style.
            TextView textView = (TextView) tabVar.getCustomView();
            textView.setTypeface(null, 0);
            textView.setTextColor(ContextCompat.getColor(this.host.getApplicationContext(), R.color.subGray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabVar) {
        try {
            this.host.viewPager.setCurrentItem(tabVar.getPosition());
            TextView textView = (TextView) tabVar.getCustomView();
            textView.setTypeface(null, 1);
            textView.setTextColor(ContextCompat.getColor(this.host.getApplicationContext(), R.color.pink));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabVar) {
    }
}

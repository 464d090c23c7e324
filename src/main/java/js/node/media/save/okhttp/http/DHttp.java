/*
 * Shows a toolbar with a back arrow above a three-page tab strip. The pager's adapter builds a new
 * fragment for each page, and setupWithViewPager makes the tabs take their labels from the
 * adapter's page titles. TabLabelSetup is posted to run after the current main-thread work is
 * done.
 */
package js.node.media.save.okhttp.http;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.avalon.quicksave.R;
import com.google.android.material.tabs.TabLayout;

import app.list.AppListFragment;
import app.list.ItemListFragment;
import app.ui.TabLabelSetup;

/**
 * The saved-media screen: tabs for the saved pictures, the saved videos and the app list.
 */
public class DHttp extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        getDelegate().setSupportActionBar(toolbar);
        toolbarText.setText(getString(R.string.saved));
        // The toolbar's own TextView carries the title, so the action bar's built-in title is
        // hidden to keep it from showing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.post(new TabLabelSetup(this));
    }

    public class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages 0 and 1 get ItemListFragment with 1 and 2, the position plus one; page 2 gets
            // the app list. getCount keeps positions from 0 to 2.
            return position == 2 ? new AppListFragment() : ItemListFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The saved_tabs array used by getPageTitle needs at least three entries, or the title
            // lookup throws for the missing index.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.saved_tabs)[position];
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

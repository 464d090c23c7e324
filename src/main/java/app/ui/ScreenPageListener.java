package app.ui;

import androidx.viewpager.widget.ViewPager;

import js.node.media.save.okhttp.http.SCHttp;

/**
 * Only onPageSelected acts: it stores the page in position and refreshes the file info. The other callbacks
 * do nothing.
 */
public class ScreenPageListener implements ViewPager.OnPageChangeListener {
    public final SCHttp host;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public ScreenPageListener(SCHttp host) {
        this.host = host;
    }

    @Override
    public void onPageSelected(int position) {
        this.host.position = position;
        this.host.updateFileInfo();

    }
}

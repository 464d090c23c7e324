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
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {

    }

    public ScreenPageListener(SCHttp SCHttp) {
        this.host = SCHttp;
    }

    @Override
    public void onPageSelected(int i) {
        SCHttp SCHttp = this.host;
        SCHttp.position = i;
        SCHttp.updateFileInfo();
    }
}

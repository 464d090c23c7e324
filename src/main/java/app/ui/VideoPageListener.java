package app.ui;

import androidx.viewpager.widget.ViewPager;

import js.node.media.save.okhttp.http.SFApp;

/**
 * onPageSelected and onPageScrolled both store the given page in position and call
 * updateCurrentUrl. onPageScrollStateChanged ignores its value.
 */
public class VideoPageListener implements ViewPager.OnPageChangeListener {
    public final SFApp activity;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public VideoPageListener(SFApp activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.position = position;
        this.activity.updateCurrentUrl();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.activity.position = position;
        this.activity.updateCurrentUrl();

    }
}

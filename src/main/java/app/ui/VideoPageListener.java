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
    public void onPageScrollStateChanged(int i) {
    }

    public VideoPageListener(SFApp sFApp) {
        this.activity = sFApp;
    }

    @Override
    public void onPageSelected(int i) {
        SFApp sFApp = this.activity;
        sFApp.position = i;
        sFApp.updateCurrentUrl();
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        SFApp sFApp = this.activity;
        sFApp.position = i;
        sFApp.updateCurrentUrl();
    }
}

package app.ui;

import androidx.viewpager.widget.ViewPager;

import js.node.media.save.okhttp.http.SFApp;

/**
 * aUx and aux both store the given page in position and call updateCurrentUrl. Aux ignores its
 * value.
 */
public class VideoPageListener implements ViewPager.cOP_2 {
    public final SFApp activity;

    @Override
    public void Aux(int i) {
    }

    public VideoPageListener(SFApp sFApp) {
        this.activity = sFApp;
    }

    @Override
    public void aUx(int i) {
        SFApp sFApp = this.activity;
        sFApp.position = i;
        sFApp.updateCurrentUrl();
    }

    @Override
    public void aux(int i, float f, int i2) {
        SFApp sFApp = this.activity;
        sFApp.position = i;
        sFApp.updateCurrentUrl();
    }
}

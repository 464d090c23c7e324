/*
 * Keeps the video viewer in step with the ViewPager. Each selected page index is stored in the
 * host's position before updateCurrentFile is called. Scroll events are ignored.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

import js.node.media.save.okhttp.http.VideoViewActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final VideoViewActivity host;

    public PageChangeListener(VideoViewActivity host) {
        this.host = host;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        host.position = position;
        host.updateCurrentFile();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}

package app.ui;

import androidx.viewpager.widget.ViewPager;

import js.node.media.save.okhttp.http.SCHttp;

/**
 * Only aUx acts: it stores the page in position and refreshes the file info. The other callbacks
 * do nothing.
 */
public class ScreenPageListener implements ViewPager.cOP_2 {
    public final SCHttp host;

    @Override
    public void Aux(int i) {
    }

    @Override
    public void aux(int i, float f, int i2) {

    }

    public ScreenPageListener(SCHttp SCHttp) {
        this.host = SCHttp;
    }

    @Override
    public void aUx(int i) {
        SCHttp SCHttp = this.host;
        SCHttp.position = i;
        SCHttp.updateFileInfo();
    }
}

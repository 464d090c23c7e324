/*
 * A ViewPager with no behaviour of its own, built from layout XML through the two-argument
 * constructor that inflation calls.
 */
package js.node.media.save.okhttp.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The image viewer's pager.
 */
public class HackyItem extends ViewPager {
    public HackyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * At runtime only (not in the layout editor preview), this Material text view sets its typeface
 * from the ubuntu_bold.ttf asset; if the font cannot be loaded, the error is printed and the
 * default typeface stays.
 */
package js.node.media.save.okhttp.texttypeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textview.MaterialTextView;

public class mainType extends MaterialTextView {
    public mainType(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            if (!isInEditMode()) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "ubuntu_bold.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

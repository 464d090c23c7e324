/*
 * At runtime only (not in the layout editor preview), this AppCompat text view sets its typeface
 * from the opensans_semibold.ttf asset; if the font cannot be loaded, the error is printed and the
 * default typeface stays.
 */
package js.node.media.save.okhttp.texttypeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class subType extends AppCompatTextView {
    public subType(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            if (!isInEditMode()) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "opensans_semibold.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Paints a text view's glyphs with a vertical linear gradient whose two colours come from layout
 * attributes read once in the constructor. The gradient runs from y 0 down to the text size, and
 * CLAMP carries the end colour on below that height.
 */
package js.node.media.save.okhttp.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.avalon.quicksave.R;

/**
 * Text view whose text is painted with a vertical two-colour gradient.
 */
public class GradientItem extends TextView {

    public int startColor;

    public int endColor;

    public Shader shader;

    public GradientItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout preview no attributes are read and no shader is set, so the text draws in
        // its plain colour.
        if (isInEditMode()) {
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.GradientItem, 0, 0);
        try {
            // An unset attribute reads as 0, which is fully transparent.
            this.startColor = attributes.getInt(R.styleable.GradientItem_gradientStart, 0);
            this.endColor = attributes.getInt(R.styleable.GradientItem_gradientEnd, 0);

            // The gradient height is the text size at construction; nothing here rebuilds the
            // shader if the size changes later.
            this.shader = new LinearGradient(0.0f, 0.0f, 0.0f, getTextSize(), new int[]{this.startColor, this.endColor}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            getPaint().setShader(this.shader);
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            attributes.recycle();
        }
    }
}

package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.avalon.quicksave.R;

/** Helper class for applying theme overlays. */
public class ThemeOverlays {

  public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
  public static final int[] OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

  public static Context applyThemeOverlay(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    TypedArray a = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    // A value of 0 means materialThemeOverlay is set neither in attrs nor in the default style
    // attribute or default style.
    int overlayResourceId = a.getResourceId(0, 0);
    a.recycle();
    // The context is not wrapped again when it already carries this overlay.
    boolean alreadyApplied = context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == overlayResourceId;

    // Returns the context unchanged when no overlay resolves or the context already wraps that
    // same overlay; otherwise it returns a new wrapper.
    if (overlayResourceId != 0 && !alreadyApplied) {
      Context contextWithOverlay = new ContextThemeWrapper(context, overlayResourceId);

      // The theme set through android:theme or app:theme is applied on top of the overlay.
      a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
      int themeId = a.getResourceId(0, 0);
      int themeOverlayId = a.getResourceId(1, 0);
      a.recycle();
      // Falls back to app:theme when android:theme is not set.
      themeId = themeId != 0 ? themeId : themeOverlayId;
      if (themeId != 0) {
        // Passing true for force lets the view's own theme replace values the overlay already set.
        contextWithOverlay.getTheme().applyStyle(themeId, true);
      }
      return contextWithOverlay;
    }

    return context;
  }

}

/*
 * Grid layout manager whose child layout pass catches and logs any exception thrown by the
 * framework instead of letting it propagate, so a failing pass leaves the list in whatever state
 * it reached.
 */
package js.node.media.save.okhttp.custom;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that ignores exceptions thrown while laying out children.
 */
public class WrapManager extends GridLayoutManager {
    public WrapManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Handles the delete action in SCHttp's image viewer bottom sheet: it closes the sheet, marks the
 * activity as changed, and asks the pager adapter to remove the item at the pager's current page,
 * then shows a confirmation toast.
 */
package js.node.media.save.okhttp.http;

import android.view.View;

import com.avalon.quicksave.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.util.MediaShareUtils;

/**
 * Click handler for the image viewer's bottom sheet.
 */
public class DeleteClickListener implements View.OnClickListener {

    public final SCHttp saveActivity;
    public final BottomSheetDialog bottomSheet;

    public DeleteClickListener(SCHttp activity, BottomSheetDialog bottomSheet) {
        this.saveActivity = activity;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View v) {
        bottomSheet.cancel();
        try {
            // hasChanges is set before the removal, so it is already true even when removeItem
            // throws.
            saveActivity.hasChanges = true;
            saveActivity.pagerAdapter.removeItem(saveActivity.pager.getCurrentItem());
            MediaShareUtils.showToast(saveActivity, saveActivity.getResources().getString(R.string.img_msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package js.node.media.save.okhttp.http;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.avalon.quicksave.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.util.MediaShareUtils;

/**
 * Click handler for the video viewer's bottom sheet.
 */
public class VideoDeleteClickListener implements View.OnClickListener {

    public final VideoViewActivity videoActivity;
    public final BottomSheetDialog bottomSheet;

    public VideoDeleteClickListener(VideoViewActivity activity, BottomSheetDialog bottomSheet) {
        this.videoActivity = activity;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View v) {
        // The sheet closes first, so it is gone even if the deletion below throws.
        bottomSheet.cancel();
        try {
            // When checked, the file and its media store entry are deleted and the viewer finishes
            // with RESULT_OK and the current page under "pos"; otherwise only the pager item
            // is removed and the viewer stays open.
            if (videoActivity.isChecked) {
                if (videoActivity.currentFile.exists()) {
                    videoActivity.currentFile.delete();
                    // The media store entry is removed after the file, so the gallery no longer
                    // lists it.
                    MediaShareUtils.deleteMediaEntry(videoActivity.getContentResolver(), videoActivity.currentFile);
                }
                MediaShareUtils.showToast(videoActivity, videoActivity.getResources().getString(R.string.vid_msg));
                Intent resultIntent = new Intent();
                resultIntent.putExtra("pos", videoActivity.viewPager.getCurrentItem());
                videoActivity.setResult(Activity.RESULT_OK, resultIntent);
                videoActivity.finish();
            } else {
                // Tells the viewer the pager's list was edited.
                videoActivity.hasChanged = true;
                videoActivity.pagerAdapter.removeItem(videoActivity.position);
                MediaShareUtils.showToast(videoActivity, videoActivity.getResources().getString(R.string.vid_msg));
            }
        } catch (Exception e) {
            // Any failure is only printed; the sheet is already closed.
            e.printStackTrace();
        }
    }
}

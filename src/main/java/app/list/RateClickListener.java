/*
 * Handles the rate dialog's confirm area, then stores rate 1 and closes the dialog.
 */
package app.list;

import android.app.Activity;
import android.view.View;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;

public class RateClickListener implements View.OnClickListener {
   public final ItemListFragment host;
   public final Activity activity;

   public RateClickListener(ItemListFragment host, Activity activity) {
      this.host = host;
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // A rateCount above 3, e.g. 4 or 5, opens the store page, while 3 or less only shows the
      // rate_msg toast. Either way rate 1 is stored, so onActivityResult will not prompt again
      // once rateState is reloaded.
      if(host.rateCount > 3) {
         MediaShareUtils.openPlayStore(this.activity);
      } else {
         MediaShareUtils.showToast(this.activity, host.getString(R.string.rate_msg));
      }

      this.host.prefs.setRate(1);
      if(!this.activity.isFinishing() && this.host.rateDialog != null && this.host.rateDialog.isShowing()) {
         this.host.rateDialog.dismiss();
      }

   }
}

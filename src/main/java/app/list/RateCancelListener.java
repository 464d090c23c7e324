/*
 * Closes the rate dialog on cancel and writes the stored rate back.
 */
package app.list;

import android.app.Activity;
import android.view.View;

public class RateCancelListener implements View.OnClickListener {
   public final ItemListFragment host;
   public final Activity activity;

   public RateCancelListener(ItemListFragment host, Activity activity) {
      this.host = host;
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      if(!this.activity.isFinishing()) {
         try {
            this.host.rateDialog.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Keeps 1 and maps any other value to 0, so a later fragment instance reads rateState as 0
      // and may prompt again.
      if(host.prefs.getRate() == 1) {
         this.host.prefs.setRate(1);
      } else {
         this.host.prefs.setRate(0);
      }

   }
}

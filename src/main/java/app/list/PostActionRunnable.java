/*
 * Runs the delayed second half of openWithWaitDialog. It closes the wait dialog and opens the
 * viewer, then after another 100 ms asks MyApplication to show an ad.
 */
package app.list;

import android.os.Handler;

import js.node.media.save.okhttp.utility.MyApplication;

public class PostActionRunnable implements Runnable {
   public final ItemListFragment owner;
   public final int position;

   public PostActionRunnable(ItemListFragment owner, int position) {
      this.owner = owner;
      this.position = position;
   }

   @Override
   public void run() {
      try {
         if(!this.owner.activity.isFinishing() && this.owner.waitDialog != null && this.owner.waitDialog.isShowing()) {
            this.owner.waitDialog.dismiss();
         }

         this.owner.openViewer(this.position);
         Handler adHandler = new Handler();
         adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Order of choice: a loaded interstitial first; otherwise a rewarded ad that has
               // loaded or failed; otherwise a video ad, but only when that has loaded or failed.
               // If neither the rewarded nor the video ad has loaded or failed, no ad is shown.
               if(MyApplication.getInstance().interstitialAdLoaded) {
                  MyApplication.getInstance().showInterstitialAd();
               } else if(!MyApplication.getInstance().rewardedAdLoaded && !MyApplication.getInstance().rewardedAdFailed) {
                  if(MyApplication.getInstance().videoAdLoaded || MyApplication.getInstance().videoAdFailed) {
                     MyApplication.getInstance().showVideoAd(owner.activity);
                  }
               } else {
                  MyApplication.getInstance().showRewardedAd(owner.activity);
               }

            }
         }, 100L);
      } catch (Exception e) {
         // If anything fails, the viewer is still opened for the saved position.
         int defaultCode = ItemListFragment.DEFAULT_CODE;
         this.owner.openViewer(this.position);
         e.printStackTrace();
      }

   }
}

/*
 * Callbacks object for RewardedLoader: its rewardedLoadCallback is what RewardedLoader hands to
 * RewardedAd.load, and rewardListener is an OnUserEarnedRewardListener kept as a field; the value
 * 5 goes to the superclass constructor.
 */
package app.ads.loader;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import r4.ConsentType;

/**
 * Ad Callbacks for {@link RewardedLoader}.
 */
public class RewardedCallbacks extends o4.AdCallbacks {

    /**
     * RewardedLoader.loadAd passes this instance to RewardedAd.load.
     */
    public final RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
    };

    public final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem item) {
        }
    };

    public RewardedCallbacks(ConsentType consentType, RewardedLoader adLoader) {
        super(5);
        new FullScreenContentCallback() {
        };
    }
}

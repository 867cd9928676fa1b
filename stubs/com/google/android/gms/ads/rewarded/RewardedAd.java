// Stand-in for Google Mobile Ads' RewardedAd: loads at once; show runs showed, then the reward (if earned), then dismissed (or only failed to show).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Unlike Google Mobile Ads, load answers before it returns and show displays nothing, firing its
 * callbacks and the reward in one go.
 */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (MobileAds.loadErrorCode == -1) {
            loadCallback.onAdLoaded(new RewardedAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(MobileAds.loadErrorCode));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback c = callback;
        if (MobileAds.showErrorCode != -1) {
            if (c != null) c.onAdFailedToShowFullScreenContent(new AdError(MobileAds.showErrorCode));
            return;
        }
        if (c != null) c.onAdShowedFullScreenContent();
        if (MobileAds.userEarnsReward) rewardListener.onUserEarnedReward(new RewardItem() {
        });
        if (c != null) c.onAdDismissedFullScreenContent();
    }
}

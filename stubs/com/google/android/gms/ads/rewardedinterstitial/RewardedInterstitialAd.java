// Stand-in for Google Mobile Ads' RewardedInterstitialAd: loads at once; show runs showed, then the reward (if earned), then dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Unlike Google Mobile Ads, load answers before it returns and show displays nothing, firing its
 * callbacks and the reward in one go.
 */
public class RewardedInterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        if (MobileAds.loadErrorCode == -1) {
            loadCallback.onAdLoaded(new RewardedInterstitialAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(MobileAds.loadErrorCode));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback c = callback;
        if (c != null) c.onAdShowedFullScreenContent();
        if (MobileAds.userEarnsReward) rewardListener.onUserEarnedReward(new RewardItem() {
        });
        if (c != null) c.onAdDismissedFullScreenContent();
    }
}

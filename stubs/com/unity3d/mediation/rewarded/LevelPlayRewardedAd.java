// Stand-in for Unity LevelPlay's LevelPlayRewardedAd: ready once loaded unless loadErrorCode is set; show runs displayed, rewarded (if userEarnsReward), closed.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd {
    /** -1: loads become ready; any other value: they fail with this code. */
    public static int loadErrorCode = -1;
    public static boolean userEarnsReward = true;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = loadErrorCode == -1;
        if (listener == null) return;
        if (ready) {
            listener.onAdLoaded(new LevelPlayAdInfo());
        } else {
            listener.onAdLoadFailed(new LevelPlayAdError(loadErrorCode));
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        // All callbacks fire inside this call, unlike a real ad shown over time.
        if (!ready || listener == null) return;
        ready = false;
        LevelPlayAdInfo info = new LevelPlayAdInfo();
        listener.onAdDisplayed(info);
        if (userEarnsReward) listener.onAdRewarded(new LevelPlayReward(), info);
        listener.onAdClosed(info);
    }
}

// Stand-in for Unity LevelPlay's LevelPlayInterstitialAd: loads at once.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private LevelPlayInterstitialAdListener listener;

    public LevelPlayInterstitialAd(String adUnitId) {
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds at once, whereas real loads are asynchronous.
     */
    public void loadAd() {
        if (listener != null) listener.onAdLoaded(new LevelPlayAdInfo());
    }
}

// Stand-in for Google Mobile Ads' banner AdView: a plain View whose load answers at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers at once from MobileAds.loadErrorCode, ignoring the request; the real AdView loads
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (adListener == null) return;
        if (MobileAds.loadErrorCode == -1) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(new LoadAdError(MobileAds.loadErrorCode));
        }
    }

    public void destroy() {
    }
}

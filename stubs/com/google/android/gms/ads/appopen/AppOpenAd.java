// Stand-in for Google Mobile Ads' AppOpenAd: loads at once; show runs showed, then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Unlike Google Mobile Ads, load answers before it returns and show displays nothing, only
 * counting itself and firing showed then dismissed at once.
 */
public class AppOpenAd {
    /** How many app-open ads were shown (for tests). */
    public static int shown;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        if (MobileAds.loadErrorCode == -1) {
            loadCallback.onAdLoaded(new AppOpenAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(MobileAds.loadErrorCode));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        shown++;
        FullScreenContentCallback c = callback;
        if (c != null) c.onAdShowedFullScreenContent();
        if (c != null) c.onAdDismissedFullScreenContent();
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}

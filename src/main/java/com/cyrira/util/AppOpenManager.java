/*
 * Keeps at most one loaded app-open ad. loadAd skips while a load is running or an ad is held.
 * showAdIfAvailable shows that ad, guarded by isShowingAd, and whether it closes or fails to show,
 * drops it and starts the next load. A call made while an ad is showing returns without telling
 * its listener.
 */
package com.cyrira.util;

import android.app.Activity;

import com.cyrira.ru.jewelsancienttemple.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads and shows the AdMob app-open ad. The first load comes from the activity once consent allows
 * ads; after each show the next ad is loaded.
 */
public class AppOpenManager {
    private static final String AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_ID";

    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    public boolean isShowingAd = false;

    public AppOpenManager(MyApplication myApplication) {
    }

    public void loadAd(Activity activity) {
        // Prevents a second request while one is running or an ad is already waiting.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, AD_UNIT_ID, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Both outcomes clear isLoadingAd, so a later loadAd can try again.
                isLoadingAd = false;
            }
        });
    }

    public void showAdIfAvailable(Activity activity) {
        showAdIfAvailable(activity, new MyApplication.AdCompleteListener() {
            @Override
            public void onShowAdComplete() {
            }
        });
    }

    /**
     * Without a loaded ad the listener is told at once; otherwise it is told when the ad closes or
     * fails to show.
     */
    public void showAdIfAvailable(final Activity activity, final MyApplication.AdCompleteListener listener) {
        // This listener is never told here; the first show's listener gets the completion.
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad must be cleared before loadAd, which returns early while appOpenAd is
                // set.
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                loadAd(activity);
            }
        });
        // Set before show, so a second call during the show is ignored.
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}

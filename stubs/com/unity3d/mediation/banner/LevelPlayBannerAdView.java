// Stand-in for Unity LevelPlay's LevelPlayBannerAdView: a plain View; loadErrorCode steers its load (for tests).
package com.unity3d.mediation.banner;

import android.content.Context;
import android.view.View;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends View {
    /** -1: the banner loads; any other value: it fails with this code. */
    public static int loadErrorCode = -1;
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) return;
        // The result comes inside loadAd, unlike LevelPlay, which reports it later.
        if (loadErrorCode == -1) {
            listener.onAdLoaded(new LevelPlayAdInfo());
        } else {
            listener.onAdLoadFailed(new LevelPlayAdError(loadErrorCode));
        }
    }

    public void destroy() {
    }

    public static class Config {
        public static class Builder {
            public Builder setAdSize(LevelPlayAdSize size) {
                return this;
            }

            public Config build() {
                return new Config();
            }
        }
    }
}

/*
 * Runs the game's ads on two networks: Google Mobile Ads (banners, interstitials, rewarded and
 * rewarded-interstitial ads) and Unity LevelPlay (rewarded, interstitial and banner). init stores
 * the activity and container, and on the UI thread loadAds sets consent flags and starts both
 * SDKs; AdMob's completion callback places a top banner and preloads the full-screen ads. Banners
 * switch between the two networks on certain load errors, and a shared error counter ends the
 * switching. showSmartWall gates interstitials by level and a persisted call counter, then shows a
 * loading dialog while a one-second timer retries the show for a few ticks. Rewarded requests keep
 * a single ConfirmListener, which rewardCompleted or rewardFail answers once; a request that finds
 * no ad ready is deferred to the next rewarded load.
 */
package com.cyrira.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cyrira.ru.jewelancienttemple.R;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.game.GameSettings;
import app.game.GameView;

import app.audio.SoundManager;

import game.scene.GameConfig;

public class AdsManager {
    private static AdsManager instance = null;
    Timer timerReward;
    /**
     * rewardedHanlder holds the caller waiting on the current rewarded or rewarded-interstitial
     * show. Only one is kept, so a new request replaces any earlier caller that has not been
     * answered yet.
     */
    GameView.ConfirmListener nativeHandler, rewardedHanlder;
    /**
     * Set when showRewardedVideo found nothing to show; the next result from loadRewardedAd
     * consumes it, either showing the ad or declining the caller.
     */
    private boolean isForceShowVideo;

    /**
     * Both init flags start false, so every guarded method returns early until init runs and the
     * SDK setup starts.
     */
    public AdsManager(final GameSettings pPrefs) {
        isInitIronSrc = isInit = false;
        prefs = pPrefs;
    }

    /**
     * Returns silently unless setup has started, an activity is set, interstitials are enabled and
     * the last level reached is at least displayInterstitialAfterLevel (8 by default). The handler
     * and the ad snapshot are stored before the kind check, so a call that is then skipped still
     * replaces the previous ones.
     */
    public void showSmartWall(GameConfig.ButtonKind pTypeCall, final GameView.Callback pHandler) {
        if (!isInit) return;
        if (_activity == null) return;
        if (!isDisplayInterstitalAdv) return;
        if (prefs.getLastLevel(3) < displayInterstitialAfterLevel) return;

        interstitialHandler = pHandler;
        curInterstitialAd = interstitialAd;
        if (pTypeCall == GameConfig.ButtonKind.Random) {
            // show with a chance of 1 in interstitialEventCount
            long tmpIdx = MathUtils.random(1, interstitialEventCount);
            // MathUtils.random(1, n) must be able to return 1 for the ad to show at all. With n =
            // 2 this is roughly every other call.
            if (tmpIdx != 1) return;
        } else {
            // Normal calls count up in the persisted "PlayAdvCount" value. With
            // interstitialEventCount 2: a stored 0 gives promoCount 1 < 2, so 1 is saved and
            // nothing shows; the next call gives 2, the counter resets to 0 and the ad shows, so
            // every second call shows.
            if (pTypeCall == GameConfig.ButtonKind.Normal) {
                int promoCount = 1 + prefs.getIntOr("PlayAdvCount", 0);
                if (promoCount < interstitialEventCount) {
                    try {
                        prefs.putInt("PlayAdvCount", promoCount);
                        prefs.save();
                    } catch (Exception e) {
                        prefs.release();
                    }
                    return;
                }
                try {
                    prefs.putInt("PlayAdvCount", 0);
                    prefs.save();
                } catch (Exception e) {
                    prefs.release();
                }
            } else if (pTypeCall != GameConfig.ButtonKind.Direct) {
                return;
            }
        }
        // The dialog and Handler in showInterstitialAd need the UI thread. With 3 ticks allowed,
        // attempts run about once a second, starting 500 ms after the dialog opens, until the
        // counter drops below zero on the fourth tick.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd(3);
            }
        });
    }

    public void showTriggerAds() {
    }

    /**
     * The lifecycle hooks in this block have empty bodies, so forwarding events to them has no
     * effect.
     */
    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPauseAfter() {
    }

    public void onResumeAfter() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    /**
     * The activity and container are stored even when the activity is null, and both init flags
     * are reset first, so a call with a null activity leaves the manager inactive. The display
     * flags are set inside the same UI-thread task as loadAds, so they are in place before any
     * load reads them.
     */
    public void init(Activity pActivty, RelativeLayout pAdView, final boolean isDisplay) {
        this._activity = pActivty;
        adContainer = pAdView;

        isInitIronSrc = isInit = false;
        if (pActivty == null) return;
        pActivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDisplayInterstitalAdv = isDisplayBannerAdv = isDisplay;
                loadAds();
            }
        });
    }

    /**
     * Converts the usable window width from pixels to dp for the adaptive size. For example, on
     * API 30+ a 2400 px wide landscape window with a 120 px left system-bar inset at density 3
     * gives (2400 - 120) / 3 = 760 dp.
     */
    private AdSize getAdmobBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        float adWidth = 0;
        float scaleDensity = 1;
        // On API 30 and later, window metrics minus the system-bar insets are used. Older versions
        // read widthPixels from the default display, and no insets are subtracted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = _activity.getWindowManager().getCurrentWindowMetrics();

            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            adWidth = windowMetrics.getBounds().width() - (insets.left + insets.right);
            // The density scale factor, as on the pre-R branch: 1080 px at 2.625 gives 411 dp.
            scaleDensity = _activity.getResources().getDisplayMetrics().density;
        } else {
            Display display = _activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            adWidth = outMetrics.widthPixels;
            scaleDensity = outMetrics.density;
        }
        // The cast truncates, so 411.4 dp becomes 411.
        int width = (int) (adWidth / scaleDensity);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_activity, width);
    }

    /**
     * Each call builds a fresh AdView with the fixed id banner_ad_id, which hideBanner looks up.
     * The view uses currentBanneParams, which initBannerAds sets to the top position.
     */
    private void initAdmobBanner() {
        if (!isInit) return;
        final AdView adViewAdmob = new AdView(_activity);
        adViewAdmob.setId(R.id.banner_ad_id);
        adViewAdmob.setAdSize(getAdmobBannerAdSize());
        adViewAdmob.setAdUnitId(BANNER_ID);
        adViewAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                // The fallback needs LevelPlay to have initialised and its banner to be allowed by
                // setConfig; otherwise the failed AdMob view stays in place.
                if (e == null) return;
                if (!isInitIronSrc) return;
                if (!isUseIronSrcBanner) return;
                if (e.getCode() == 3) { // fall back to the IronSource banner
                    // bannerErrorCount is shared with the LevelPlay failure path, which increments
                    // it without a cap. Trace from 0: AdMob fails (1) → LevelPlay fails (2) →
                    // AdMob fails (3) → LevelPlay fails (4) → AdMob fails, and since 4 is not
                    // below 3 the switching stops.
                    if (bannerErrorCount < 3) {
                        bannerErrorCount++;
                        if (adViewAdmob != null) {
                            // The failed view is removed and destroyed before the replacement is
                            // added, so the container holds one banner at a time.
                            adContainer.removeView(adViewAdmob);
                            adViewAdmob.destroy();
                        }
                        initIronSrcBanner();
                    }
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {

            }
        });

        AdRequest sAd_request = new AdRequest.Builder().build();
        adViewAdmob.loadAd(sAd_request);
        adContainer.addView(adViewAdmob, currentBanneParams);
    }

    /**
     * Uses an adaptive size for the activity and falls back to the standard BANNER size when none
     * is returned. The view is added to the container before loadAd is called.
     */
    private void initIronSrcBanner() {
        if (!isInit) return;
        if (_activity == null) return;

        LevelPlayAdSize size = LevelPlayAdSize.createAdaptiveAdSize(_activity);
        if (size == null) {
            size = LevelPlayAdSize.BANNER;
        }
        LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder().setAdSize(size).build();
        ironSrcBanner = new LevelPlayBannerAdView(_activity, IRONSRC_BANNER_ID, config);
        ironSrcBanner.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                // Only these three error codes switch back to AdMob; any other failure leaves the
                // LevelPlay view in the container.
                if (error.getErrorCode() == 624
                        || error.getErrorCode() == 627
                        || error.getErrorCode() == 626
                ) {
                    bannerErrorCount++;

                    if (ironSrcBanner != null) {
                        adContainer.removeView(ironSrcBanner);
                        ironSrcBanner.destroy();
                        ironSrcBanner = null;
                    }
                    initAdmobBanner(); // Switch to the AdMob backup banner when ironSrc fails
                }
            }
        });

        adContainer.addView(ironSrcBanner, currentBanneParams);
        ironSrcBanner.loadAd();
    }

    /**
     * Sets both the current and the original event count, which drops any increase applied after
     * rewarded views. For example, a current 3 (2 + 1) becomes the new value passed in. The active
     * flag is written to prefs and saved at once.
     */
    public void setConfig(long pInterstitialEventCount, long pInterstitialIncreaseCount, long pDisplayInterstitialAfterLevel, boolean isActive, boolean pIsUseIronSrcBanner) {
        prefs.putBoolean("is_active_openadv", isActive);
        prefs.save();
        interstitialEventCount = orginalInterstitialEventCount = pInterstitialEventCount;
        displayInterstitialAfterLevel = pDisplayInterstitialAfterLevel;
        interstitialIncreaseCount = pInterstitialIncreaseCount;

        isUseIronSrcBanner = pIsUseIronSrcBanner;
    }

    public void setDisplayInterstitalAdv(boolean pDisplayInterstitalAdv) {
        this.isDisplayInterstitalAdv = pDisplayInterstitalAdv;
    }

    /**
     * Returns true once show has been called on the snapshot ad, not once it is actually
     * displayed. On dismissal, interstitialAd is cleared only if it is the same object that was
     * shown, and a new load starts only when no preloaded ad remains.
     */
    private boolean callInterstitialSequence() {
        if (curInterstitialAd == null || _activity == null || _activity.isFinishing()) return false;
        curInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (curInterstitialAd != null) {
                    if (curInterstitialAd.equals(interstitialAd)) {
                        interstitialAd = null;
                    }
                    if (interstitialAd == null) {
                        loadInterstitialAd();
                    }
                }
                curInterstitialAd = null;
            }
        });
        curInterstitialAd.show(_activity);
        return true;
    }

    /**
     * The Unity Ads metadata and AppLovin consent are set before either SDK is initialised.
     */
    private void loadAds() {
        // Unity Ads GDPR consent
        MetaData gdprMetaData = new MetaData(_activity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        // Unity Ads privacy consent
        MetaData privacyMetaData = new MetaData(_activity);
        privacyMetaData.set("privacy.consent", true);
        privacyMetaData.commit();

        // AppLovin consent
        AppLovinPrivacySettings.setHasUserConsent(true);

        // All AdMob preloads run from this completion callback, and the banner error count is
        // reset there before the banner is created.
        MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                isInit = true;
                if (isDisplayBannerAdv) {
                    bannerErrorCount = 0;
                    initBannerAds();
                }
                if (isDisplayInterstitalAdv) loadInterstitialAd();

                loadRewardedAd();
                loadRewardInterstitialAd();
            }
        });

        // isInit also becomes true right after AdMob initialisation starts, so guarded methods can
        // proceed before the completion callback has run.
        isInit = true;
        // LevelPlay is set up only while isActiveIronSrc is true, as it is by default. Consent and
        // each metadata pair are set before LevelPlay.init.
        if (isActiveIronSrc) {
            LevelPlay.setConsent(true);

            String COPPA_KEY = "UnityAds_coppa";
            String COPPA_VALUE = "true";
            LevelPlay.setMetaData(COPPA_KEY, COPPA_VALUE);

            String PANGLE_COPPA_KEY = "Pangle_COPPA";
            String PANGLE_COPPA_VALUE = "0";
            LevelPlay.setMetaData(PANGLE_COPPA_KEY, PANGLE_COPPA_VALUE);

            String META_KEY = "META_Mixed_Audience";
            String META_VALUE = "true";
            LevelPlay.setMetaData(META_KEY, META_VALUE);

            String TFCD_KEY = "AdMob_TFCD";
            String TFCD_VALUE = "false";
            LevelPlay.setMetaData(TFCD_KEY, TFCD_VALUE);

            String TFUA_KEY = "AdMob_TFUA";
            String TFUA_VALUE = "false";
            LevelPlay.setMetaData(TFUA_KEY, TFUA_VALUE);

            String META_KEY_FB = "Facebook_IS_CacheFlag";
            String META_VALUE_FB = " VIDEO";
            LevelPlay.setMetaData(META_KEY_FB, META_VALUE_FB);

            String APPLOVIN_KEY = "AppLovin_AgeRestrictedUser";
            String APPLOVIN_VALUE = "false";
            LevelPlay.setMetaData(APPLOVIN_KEY, APPLOVIN_VALUE);

            List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED, LevelPlay.AdFormat.BANNER);

            // The init request is built from the app key alone.
            LevelPlayInitRequest initRequest = new LevelPlayInitRequest
                    .Builder(IRONSRC_API_KEY)
                    .build();

            // Initialization Listener
            LevelPlayInitListener initListener = new LevelPlayInitListener() {
                @Override
                public void onInitSuccess(LevelPlayConfiguration levelPlayConfiguration) {
                    // isInitIronSrc is what allows the AdMob banner to fall back to LevelPlay. If
                    // init fails, it stays false and that fallback never happens.
                    isInitIronSrc = true;
                    // load ad
                    loadIronSrcInterstitial();
                    loadIronSrcRewardedAd();
                }

                @Override
                public void onInitFailed(LevelPlayInitError levelPlayInitError) {
                }
            };

            LevelPlay.init(_activity, initRequest, initListener);
        }
    }

    /**
     * Builds layout params for both positions, but only the top position is chosen before the
     * AdMob banner is created.
     */
    protected void initBannerAds() {
        if (!isDisplayBannerAdv) return;
        if (!isInit) return;

        adParamsBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParamsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParamsTop.addRule(RelativeLayout.CENTER_HORIZONTAL);

        currentBanneParams = adParamsTop;
        initAdmobBanner();
    }

    private RelativeLayout.LayoutParams adParamsBottom;
    private RelativeLayout.LayoutParams adParamsTop;
    private RelativeLayout.LayoutParams currentBanneParams;

    public void changeBannerPosition(boolean pIsTop) {
    }

    public void showBanner() {
    }

    /**
     * Hides the view found by banner_ad_id, which the AdMob banner carries; the LevelPlay banner
     * view is given no id in this class. INVISIBLE keeps the banner's layout space.
     */
    public void hideBanner() {
        if (!isInit) return;
        if (adContainer == null) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = adContainer.findViewById(R.id.banner_ad_id);
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Clearing both flags makes later showSmartWall and loadInterstitialAd calls return early. Ads
     * that are already loaded stay in their fields.
     */
    public void turnOffAllAdv() {
        if (!isInit) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDisplayInterstitalAdv = isDisplayBannerAdv = false;
                hideBanner();
                hideNative();
            }
        });
    }

    public void isHaveTriggerAds(final GameView.Callback pHandler) {
    }

    /**
     * Runs the handler synchronously on the caller's thread, and only when an AdMob interstitial
     * is preloaded. There is no isInit check here.
     */
    public void isHaveSmartWall(GameView.Callback pHandler) {
        if (interstitialAd == null) return;
        if (pHandler == null) return;
        pHandler.run();
    }

    /**
     * The handler runs on the UI thread, at most once, when either AdMob holds a rewarded ad or
     * LevelPlay reports one ready. When neither is available, it is never called.
     */
    public void isHaveRewardedVideo(final GameView.Callback pHandler) {
        if (!isInit) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pHandler == null) return;
                if (rewardedVideoAd != null) {
                    pHandler.run();
                } else if (isActiveIronSrc && ironSrcRewardedAd != null && ironSrcRewardedAd.isAdReady()) {
                    pHandler.run();
                }
            }
        });
    }

    /**
     * Checks only the AdMob rewarded interstitial; LevelPlay is not consulted.
     */
    public void isHaveRewardInterstitial(final GameView.Callback pHandler) {
        if (!isInit) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pHandler != null && rewardedInterstitialAd != null) {
                    pHandler.run();
                }
            }
        });
    }

    /**
     * The handler is stored only when an ad exists, and only a reward answers it, through
     * rewardCompleted. Closing this ad only triggers a reload, so the caller gets no onDeclined.
     */
    public void showRewardInterstitial(final GameView.ConfirmListener pHandler) {
        if (!isInit) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedInterstitialAd != null) {
                    rewardedHanlder = pHandler;
                    rewardedInterstitialAd.show(_activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            rewardCompleted();
                        }
                    });
                }
            }
        });
    }

    /**
     * If nothing can be shown, the handler is kept and isForceShowVideo is set. The next rewarded
     * load then shows the ad automatically, or calls onDeclined on failure.
     */
    public void showRewardedVideo(final GameView.ConfirmListener pHandler) {
        if (!isInit) return;
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before trying, so a deferred show left over from an earlier
                // request cannot fire for this one.
                rewardedHanlder = pHandler;
                isForceShowVideo = false;
                if (!callRewardSequence()) {
                    isForceShowVideo = true;
                    Toast.makeText(_activity, _activity.getString(R.string.video_reward_loading), Toast.LENGTH_LONG).show();
                    loadRewardedAd();
                } else {
                    // cnt / 3 is positive once the returned count reaches 3. From then on,
                    // interstitialEventCount becomes the original plus the increase, for example 2
                    // + 1 = 3, so Normal calls show every third time. Because it is recomputed
                    // from the original, it never grows past that.
                    int cnt = prefs.nextVideoReward();
                    prefs.save();
                    int i = cnt / 3;
                    if (i > 0) {
                        interstitialEventCount = orginalInterstitialEventCount + interstitialIncreaseCount;
                    }
                }
            }
        });
    }

    /**
     * Prefers the AdMob ad and tries LevelPlay only when AdMob has none. Returns true when a show
     * was started.
     */
    private boolean callRewardSequence() {
        // Show admob rewarded
        if (rewardedVideoAd != null && _activity != null && !_activity.isFinishing()) {
            rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // rewardFail runs on every dismissal, but it reaches the caller only if
                    // rewardCompleted has not already cleared the handler.
                    rewardedVideoAd = null;
                    loadRewardedAd();

                    rewardFail();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedVideoAd = null;
                    loadRewardedAd();
                    // No reward can follow, so the caller is told as on a close without one.
                    if (rewardedHanlder != null) rewardedHanlder.onDeclined();
                    rewardedHanlder = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The field is cleared once the ad is on screen, so availability checks report
                    // nothing and the same ad cannot be shown twice.
                    rewardedVideoAd = null;
                }
            });
            rewardedVideoAd.show(_activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewardCompleted();
                    loadRewardedAd();
                }
            });
            return true;
        } else if (isActiveIronSrc && ironSrcRewardedAd != null && ironSrcRewardedAd.isAdReady()) {
            // A LevelPlay reward arrives through onAdRewarded in its listener. Closing that ad
            // only reloads it, so the caller gets no onDeclined from this path.
            ironSrcRewardedAd.showAd(_activity);
            return true;
        }

        return false;
    }

    /**
     * Resets the show state, and returns before any dialog appears when no snapshot ad exists. The
     * timer fires every second on its own thread, and each tick is posted back to the UI thread.
     */
    private void showInterstitialAd(int pIntMaxWaitTime) {
        if (!isInit) return;
        if (_activity == null) return;

        interstitialHasShown = false;
        intMaximumWaitTime = pIntMaxWaitTime;
        isForceShow = false;
        if (curInterstitialAd == null || _activity.isFinishing()) return;
        dialogLoading = new Dialog(_activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogLoading.setContentView(R.layout.dialog_loading);
        dialogLoading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An earlier request's timer still ticking is stopped, as only the last is kept.
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        _activity.runOnUiThread(TimerAdmob_TickWaitTime);
                    }
                }, 0, 1000);
            }
        }, 500);
    }

    /**
     * The handler is cleared after every attempt, whether or not anything was shown, so it runs at
     * most once.
     */
    private boolean showIntersitial() {
        if (!isInit) return false;
        if (_activity == null) return false;
        if (_activity.isFinishing()) return false;
        boolean isShowed = callInterstitialSequence();
        if (isShowed && interstitialHandler != null) interstitialHandler.run();
        interstitialHandler = null;
        return isShowed;
    }

    private Boolean interstitialHasShown = false;
    /**
     * Ticks left before the retry loop gives up; showInterstitialAd overwrites it.
     */
    private int intMaximumWaitTime = 4;
    protected Timer timer = null;
    protected Dialog dialogLoading;

    protected boolean isForceShow;
    /**
     * Each tick decrements the counter and tries to show. Once an ad is shown or the counter goes
     * below zero, the timer stops and the dialog is closed. With a start of 3, a fourth tick that
     * still fails makes one more attempt before giving up.
     */
    private Runnable TimerAdmob_TickWaitTime = new Runnable() {
        public void run() {
            intMaximumWaitTime--;
            if (!interstitialHasShown) {
                interstitialHasShown = showIntersitial();
            }
            if (interstitialHasShown || intMaximumWaitTime < 0) {
                if (!interstitialHasShown) {
                    interstitialHasShown = showIntersitial();
                }
                isForceShow = false;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;

                if (interstitialHasShown) {
                    // After a successful show, the dialog is dismissed one second later; when the
                    // loop gives up, it is dismissed at once. Exceptions from dismiss are ignored.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogLoading != null && dialogLoading.isShowing()) {
                                try {
                                    dialogLoading.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 1000);
                } else {
                    if (dialogLoading != null && dialogLoading.isShowing()) {
                        try {
                            dialogLoading.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    protected Handler mUiHandler;
    /**
     * Defaults that stay in effect until setConfig replaces them.
     */
    private long displayInterstitialAfterLevel = 8;
    private long orginalInterstitialEventCount = 2;
    private long interstitialEventCount = 2;
    private long interstitialIncreaseCount = 1;
    private boolean isUseIronSrcBanner = true;

    public void showNative(int position, float pNativeHeight, GameView.ConfirmListener pHandler) {
    }

    public void hideNative() {
    }

    private boolean isShowNative = false;
    private float nativeHeight;

    private void showAdmobNativeAds(final int pPosition) {
    }

    private GameView.Callback interstitialHandler;
    /**
     * Ad unit identifiers passed to the AdMob load calls and banner view.
     */
    private final String BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    private final String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private final String VIDEO_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";
    private final String ADMOB_NATIVE_ID = "YOUR_ADMOB_NATIVE_ID";
    private final String VIDEO_REWARDED_LOW_CPM_ID = "YOUR_ADMOB_REWARDED_LOW_CPM_ID";
    private final String ADMOB_REWARD_INTERSTITIAL_ID = "YOUR_ADMOB_REWARDED_INTERSTITIAL_ID";
    private final String APP_ADMOB_ID = "YOUR_ADMOB_APP_ID";
    private final String YANDEX_BANNER_ID = "YOUR_YANDEX_BANNER_ID";
    private final String YANDEX_INTERSTITIAL_ID = "YOUR_YANDEX_INTERSTITIAL_ID";
    private final String YANDEX_REWARDED_ID = "YOUR_YANDEX_REWARDED_ID";

    private final boolean isTest = false;
    private final GameSettings prefs;
    private Activity _activity;
    private RelativeLayout adContainer;

    /**
     * Counts banner load failures on both networks and limits the switching between them; the
     * AdMob init callback resets it to 0.
     */
    private int bannerErrorCount = 0;
    /**
     * interstitialAd is the preloaded ad, while curInterstitialAd is the one picked for the
     * current show, so a reload that replaces the former does not change what is shown.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd curInterstitialAd;
    private RewardedAd rewardedVideoAd;
    private RewardedInterstitialAd rewardedInterstitialAd;

    private boolean isDisplayInterstitalAdv = true;
    private boolean isDisplayBannerAdv = true;
    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    private static final String IRONSRC_API_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private static final String IRONSRC_BANNER_ID = "YOUR_IRONSOURCE_BANNER_ID";
    private static final String IRONSRC_INTERSTITIAL_ID = "YOUR_IRONSOURCE_INTERSTITIAL_ID";
    private static final String IRONSRC_REWARDED_ID = "YOUR_IRONSOURCE_REWARDED_ID";

    private boolean isInitIronSrc;
    private boolean isActiveIronSrc = true;
    private LevelPlayInterstitialAd ironSrcInterstitialAd;

    private LevelPlayRewardedAd ironSrcRewardedAd;
    private LevelPlayBannerAdView ironSrcBanner;
    private boolean isInit;
    private final String LOG = "Native ";

    /**
     * A failed load leaves interstitialAd null. The only other calls to this method are in the
     * AdMob init callback and after a dismissal.
     */
    private void loadInterstitialAd() {
        if (!isDisplayInterstitalAdv) return;
        if (!isInit) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(_activity, INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd pInterstitialAd) {
                        interstitialAd = pInterstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    private void loadRewardedAd() {
        if (!isInit) return;
        if (_activity == null) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        String rewardedAdId = VIDEO_REWARDED_ID;

        RewardedAd.load(_activity, rewardedAdId, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd pRewardedAd) {
                        rewardedVideoAd = pRewardedAd;
                        // If a rewarded request was deferred, the fresh ad is shown right away to
                        // the waiting handler.
                        if (rewardedVideoAd != null && rewardedHanlder != null && isForceShowVideo) {
                            isForceShowVideo = false;
                            callRewardSequence();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedVideoAd = null;
                        // On failure while a deferred show is waiting, the LevelPlay fallback is
                        // tried. If that fails too, onDeclined is called so the caller does not
                        // wait forever.
                        if (rewardedHanlder == null || !isForceShowVideo) return;
                        isForceShowVideo = false;
                        if (!callRewardSequence()) {
                            if (_activity != null) {
                                Toast.makeText(_activity, _activity.getString(R.string.video_reward_load_fail), Toast.LENGTH_SHORT).show();
                            }
                            if (rewardedHanlder != null) rewardedHanlder.onDeclined();
                            rewardedHanlder = null;
                        }
                    }
                });
    }

    /**
     * Stores a new LevelPlay interstitial and starts loading it; its listener callbacks have empty
     * bodies.
     */
    private void loadIronSrcInterstitial() {
        ironSrcInterstitialAd = new LevelPlayInterstitialAd(IRONSRC_INTERSTITIAL_ID);
        ironSrcInterstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {

            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {

            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {

            }
        });

        ironSrcInterstitialAd.loadAd();
    }

    private void loadIronSrcRewardedAd() {
        // A new ad object is created on every call, including after each close, so isAdReady
        // always checks the newest one.
        ironSrcRewardedAd = new LevelPlayRewardedAd(IRONSRC_REWARDED_ID);
        ironSrcRewardedAd.setListener(new LevelPlayRewardedAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {

            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {

            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {

            }

            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {

            }

            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                loadIronSrcRewardedAd();
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo ironSrcAdInfo) {
            }

            @Override
            public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
                rewardCompleted();
            }
        });

        ironSrcRewardedAd.loadAd();
    }

    /**
     * Runs the load on the UI thread. A loaded ad gets a callback that reloads after dismissal or
     * a failed show. A failed show leaves the old object in the field until the reload replaces or
     * clears it.
     */
    private void loadRewardInterstitialAd() {
        if (!isInit) return;
        Activity fActivity = _activity;
        if (fActivity == null) return;

        fActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                String rewardedAdId = ADMOB_REWARD_INTERSTITIAL_ID;

                RewardedInterstitialAd.load(_activity, rewardedAdId, adRequest,
                        new RewardedInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedInterstitialAd pRewardedAd) {
                                rewardedInterstitialAd = pRewardedAd;
                                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        rewardedInterstitialAd = null;
                                        loadRewardInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        loadRewardInterstitialAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardedInterstitialAd = null;
                            }
                        });
            }
        });
    }

    /**
     * Applies the same availability test as callRewardSequence, without the activity checks.
     */
    private boolean isHaveVideoRewarded() {
        if (rewardedVideoAd != null) return true;
        if (isActiveIronSrc && ironSrcRewardedAd != null && ironSrcRewardedAd.isAdReady()) return true;
        return false;
    }

    /**
     * Reward success calls onAccepted; rewardFail calls onDeclined. Each clears the handler, so only
     * the first of the two takes effect per show.
     */
    private void rewardCompleted() {
        // The sound plays only when a caller was waiting for the reward.
        if (rewardedHanlder != null) {
            isForceShowVideo = false;
            rewardedHanlder.onAccepted();
            rewardedHanlder = null;
            ((GameCore) Gdx.app.getApplicationListener()).getSoundManager().playSound(SoundManager.SoundEffect.MakeSpecial);
        }
    }

    private void rewardFail() {
        if (rewardedHanlder != null) {
            isForceShowVideo = false;
            rewardedHanlder.onDeclined();
            rewardedHanlder = null;
            // The toast appears only when a waiting caller was declined.
            if (_activity != null) Toast.makeText(_activity, "It is a pity, you close video ads!", Toast.LENGTH_LONG).show();
        }
    }
}

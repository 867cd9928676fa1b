// Stand-in for the phone's platform services (ads, store, Play Games, analytics) on the desktop backend.
package com.cyrira.ru.jewelsancienttemple;

import app.game.GameView;
import com.badlogic.gdx.Gdx;
import game.scene.GameConfig;

public class DesktopPlatform implements GameView {
    @Override public void setBannerPosition(boolean top) { }
    // a rewarded ad counts as watched: the reward (onAccepted) comes back at once
    @Override public void showRewardInterstitial(ConfirmListener listener) { listener.onAccepted(); }
    @Override public void showRewardedVideo(ConfirmListener listener) { listener.onAccepted(); }
    @Override public void openMarketPage(String packageName) { }
    @Override public void setScreenName(String screenName) { }
    @Override public void setUserProperty(String key, String value) { }
    @Override public void showBanner() { }
    @Override public void hideBanner() { }
    @Override public void onSettingsSaved() { }
    @Override public void exitGame() { Gdx.app.exit(); }
    @Override public void showAchievements() { }
    @Override public void onBoosterSaved(String boosterKey) { }
    @Override public void updateLastLevel(int gameMode, int lastLevel) { }
    @Override public void sendIntPairEvent(int starsSum, int gameMode) { }
    @Override public void sendBoolEvent(int score, int level, boolean beatMaxModeLevel, int stars, int gameMode) { }
    @Override public void sendLevelEvent(int gameMode, int score, int stars) { }
    // an interstitial counts as shown and closed
    @Override public void showSmartWall(GameConfig.ButtonKind type, Callback callback) { if (callback != null) callback.run(); }
    @Override public void onStageCleared(int gameMode, int level, int targetScore, int stars, int fails, int turnsPlayed) { }
    @Override public void showRewardedAdWithIds(int targetScore, int gameMode, int level, int stars, Callback callback) { }
    // a rewarded video or interstitial is always there to be shown
    @Override public void requestRewardInterstitial(Callback callback) { callback.run(); }
    @Override public void requestRewardedVideo(Callback callback) { callback.run(); }
    // no other game is installed here
    @Override public void checkGameInstalled(String packageName, Callback callback) { if (callback != null) callback.run(); }
    @Override public void openDeveloperPage() { }
    @Override public void startBackgroundThread(int level, int gameMode, int targetScore, int fails) { }
    @Override public boolean requestReview() { return false; }
    @Override public void logAnalyticsEvent(String eventName, String paramName, String paramValue) { }
}

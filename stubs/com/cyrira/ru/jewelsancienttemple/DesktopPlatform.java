// Stand-in for the phone's platform services (ads, store, Play Games, analytics) on the desktop backend.
package com.cyrira.ru.jewelsancienttemple;

import app.game.GameView;
import com.badlogic.gdx.Gdx;
import game.scene.GameConfig;

public class DesktopPlatform implements GameView {
    @Override public void setBannerPosition(boolean enabled) { }
    // a rewarded ad counts as watched: the reward (onDismiss) comes back at once
    @Override public void showRewardInterstitial(ConfirmListener listener) { listener.onDismiss(); }
    @Override public void showRewardedVideo(ConfirmListener listener) { listener.onDismiss(); }
    @Override public void openMarketPage(String name) { }
    @Override public void setScreenName(String event) { }
    @Override public void setUserProperty(String message, String eventName) { }
    @Override public void showBanner() { }
    @Override public void hideBanner() { }
    @Override public void onSettingsSaved() { }
    @Override public void exitGame() { Gdx.app.exit(); }
    @Override public void showAchievements() { }
    @Override public void onBoosterSaved(String message) { }
    @Override public void updateLastLevel(int gameMode, int playerScore) { }
    @Override public void sendIntPairEvent(int gameMode, int playerScore) { }
    @Override public void sendBoolEvent(int level, int levelIndex, boolean isCompleted, int totalLevels, int playerScore) { }
    @Override public void sendLevelEvent(int newScore, int playerRank, int bonusPoints) { }
    // an interstitial counts as shown and closed
    @Override public void showSmartWall(GameConfig.ButtonKind boostType, Callback callback) { if (callback != null) callback.run(); }
    @Override public void onStageCleared(int x, int y, int width, int height, int blockType, int variant) { }
    @Override public void showRewardedAdWithIds(int x, int y, int col, int row, Callback callback) { }
    // a rewarded video or interstitial is always there to be shown
    @Override public void requestRewardInterstitial(Callback callback) { callback.run(); }
    @Override public void requestRewardedVideo(Callback callback) { callback.run(); }
    // no other game is installed here
    @Override public void checkGameInstalled(String text, Callback callback) { if (callback != null) callback.run(); }
    @Override public void openDeveloperPage() { }
    @Override public void startBackgroundThread(int x, int y, int width, int height) { }
    @Override public boolean requestReview() { return false; }
    @Override public void logAnalyticsEvent(String subject, String message, String scoreText) { }
}

// Stand-in for the phone's platform services (ads, store, Play Games, analytics) on the desktop backend.
package com.cyrira.ru.jewelsancienttemple;

import app.game.GameView;
import com.badlogic.gdx.Gdx;
import game.scene.GameConfig;

public class DesktopPlatform implements GameView {
    @Override public void setSoundEnabled(boolean enabled) { }
    // a rewarded ad counts as watched: the reward (onDismiss) comes back at once
    @Override public void addListener(ConfirmListener listener) { listener.onDismiss(); }
    @Override public void setListener(ConfirmListener listener) { listener.onDismiss(); }
    @Override public void playSound(String name) { }
    @Override public void logEvent(String event) { }
    @Override public void sendEvent(String message, String eventName) { }
    @Override public void startGame() { }
    @Override public void hideBanner() { }
    @Override public void resetGame() { }
    @Override public void pauseGame() { Gdx.app.exit(); }
    @Override public void refresh() { }
    @Override public void showMessage(String message) { }
    @Override public void showLevelSelect(int gameMode, int playerScore) { }
    @Override public void showLevelResult(int gameMode, int playerScore) { }
    @Override public void showBoard(int level, int levelIndex, boolean isCompleted, int totalLevels, int playerScore) { }
    @Override public void highlightCell(int newScore, int playerRank, int bonusPoints) { }
    // an interstitial counts as shown and closed
    @Override public void showPopup(GameConfig.ButtonKind boostType, Callback callback) { if (callback != null) callback.run(); }
    @Override public void drawBlock(int x, int y, int width, int height, int blockType, int variant) { }
    @Override public void drawCell(int x, int y, int col, int row, Callback callback) { }
    // a rewarded video or interstitial is always there to be shown
    @Override public void updateCell(Callback callback) { callback.run(); }
    @Override public void checkRewardedVideo(Callback callback) { callback.run(); }
    // no other game is installed here
    @Override public void setCellText(String text, Callback callback) { if (callback != null) callback.run(); }
    @Override public void hideOverlay() { }
    @Override public void drawRegion(int x, int y, int width, int height) { }
    @Override public boolean isRunning() { return false; }
    @Override public void shareScore(String subject, String message, String scoreText) { }
}

/*
 * Runs the libGDX game loop for this app and holds its shared services. Its public request methods
 * each pass straight to the GameView given to the constructor: ads, analytics, store pages,
 * achievements and server sync. create() builds the camera, asset manager, settings, sound manager
 * and scene switcher, then enters the loading scene. Scenes reach those services through the
 * getters. Only the asset manager and settings are built on demand by their getters; the scene
 * switcher and sound manager stay null until create() runs. dispose() tears down the global
 * effect, language and font state before the assets and the current screen.
 */
package com.cyrira.ru.jewelsancienttemple;

import app.audio.FontManager;
import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import game.scene.Assets;
import game.scene.GameConfig;
import effect.Effect;
import app.game.GameSettings;
import app.game.GameView;

import com.badlogic.gdx.Game;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * The game, which the Android and desktop launchers start: it passes its platform calls on to the
 * GameView it was given.
 */
public class GameCore extends Game {
    private OrthographicCamera camera;
    private AssetManager assetManager;
    private SceneSwitcher sceneSwitcher;
    private SoundManager soundManager;
    /**
     * Receives every forwarded request; it is set once in the constructor and never replaced.
     */
    private GameView platform;
    private GameSettings preferences;

    /**
     * Static, so code without a GameCore reference can read it. It stays Desktop unless a launcher
     * overwrites it, as the Android activity does before building the game.
     */
    public static Platform platformType = Platform.Desktop;
    public enum Platform {
        Desktop,
        Android,
        Web
    }
    /**
     * Constructor for standard entry point.
     * @param platform platform callbacks
     */
    public GameCore(GameView platform) { this.platform = platform; }

    /**
     * Shows a wall of kind Random with no completion callback.
     */
    public void showRandomSmartWall() {
         platform.showSmartWall(GameConfig.ButtonKind.Random, null);
    }

    public void sendLevelEvent(int gameMode, int score, int stars) {
         platform.sendLevelEvent(gameMode, score, stars);
    }

    /**
     * Forwarded unchanged; on Android only the level is used, to unlock stage-count achievements.
     */
    public void onStageCleared(int gameMode, int level, int targetScore, int stars, int fails, int turnsPlayed) {
        platform.onStageCleared(gameMode, level, targetScore, stars, fails, turnsPlayed);
    }

    public void sendBoolEvent( int score, int level, boolean beatMaxModeLevel, int stars,int gameMode) {
        platform.sendBoolEvent(score, level, beatMaxModeLevel, stars,gameMode);
    }

    public void sendIntPairEvent(int starsSum, int gameMode) {
        platform.sendIntPairEvent(starsSum, gameMode);
    }

    public void startBackgroundThread(int level, int gameMode, int targetScore, int fails) {
        platform.startBackgroundThread(level, gameMode, targetScore, fails);
    }

    public void logAnalyticsEvent(String eventName, String paramName, String paramValue) {
        platform.logAnalyticsEvent(eventName, paramName, paramValue);
    }

    public void setScreenName(String screenName) {
        platform.setScreenName(screenName);
    }

    public void onBoosterSaved(String boosterKey) {
        platform.onBoosterSaved(boosterKey);
    }

    public void onSettingsSaved() {
        platform.onSettingsSaved();
    }

    public void updateLastLevel(int gameMode, int lastLevel) {
        platform.updateLastLevel(gameMode, lastLevel);
    }

    /**
     * Dispose step: clears global effects, sound, language, fonts and assets, then the scene.
     * soundManager exists only after create() has run.
     */
    @Override
    public void dispose() {
        // These are static fields or singletons, so they outlive this object. Clearing them lets a
        // later create() in the same process start from empty state.
        Effect.instances.clear();
        soundManager.dispose();
        LanguageManager.getInstance().clear();
        FontManager.getInstance().reset();
        Assets.reset();
        // Nulling the field makes a later getAssetManager() build a new manager instead of
        // returning a disposed one.
        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }
        // The libGDX base implementation hides the current screen, if there is one.
        super.dispose();
    }

    @Override
    public void create() {
        // The viewport is 640 by 1066 world units whatever the device's pixel size.
        camera = new OrthographicCamera(640.0f, 1066f);
        // Moving the camera to half the viewport, (320, 533), puts world (0, 0) at the bottom-left
        // corner of the screen instead of at its centre.
        camera.position.set(camera.viewportWidth / 2.0f, camera.viewportHeight / 2.0f, 0.0f);
        camera.update();
        assetManager = new AssetManager();
        preferences = new GameSettings();
        soundManager = new SoundManager();
        sceneSwitcher = new SceneSwitcher(this);


        // The loading scene is entered only after assetManager, preferences and soundManager exist,
        // since it depends on them.
        sceneSwitcher.switchScene(SceneSwitcher.SceneType.LOADING);
    }
    public void setBannerPosition(boolean top) {
        platform.setBannerPosition(top);
    }

    public void exitGame() {
        platform.exitGame();
    }
    /**
     * Returns the shared instance created on start, creating it if needed.
     * @return AssetManager
     */
    public AssetManager getAssetManager() {
        // Built here when asked for before create() or after dispose(); otherwise the getter
        // returns the instance create() made.
        if (assetManager == null) {
            assetManager = new AssetManager();
        }
        return assetManager;
    }

    /**
     * Returns the scene switcher created on start.
     * @return SceneSwitcher
     */
    public SceneSwitcher getSceneSwitcher() {
        // Null until create() has run.
        return sceneSwitcher;
    }

    /**
     * Returns game preferences.
     * @return GameSettings
     */
    public GameSettings getPreferences() {
        // Created lazily because the activity reads preferences right after initializeForView,
        // possibly before create() has run.
        if (preferences == null) {
            preferences = new GameSettings();
        }
        return preferences;
    }

    /**
     * Returns the sound manager created on start.
     * @return SoundManager
     */
    public SoundManager getSoundManager() {
        // Null until create() has run, and dispose() also relies on it being set.
        return soundManager;
    }
    public void openMarketPage(String packageName) {
        platform.openMarketPage(packageName);
    }
    /**
     * Returns the platform's answer; on Android, false means no network was found and no review
     * was asked for.
     */
    public boolean requestReview() { return platform.requestReview();}
    public void setUserProperty(String key, String value)
    {
        platform.setUserProperty(key, value);
    }

    /**
     * On Android, listener runs only when the package is found not to be installed.
     */
    public void checkGameInstalled(String packageName, GameView.Callback listener) {
        platform.checkGameInstalled(packageName, listener);
    }
    /**
     * On Android, the callback reaches the ads manager only when a network connection exists;
     * otherwise it is never called.
     */
    public void requestRewardInterstitial(GameView.Callback requireHaveInterstitial) {
        platform.requestRewardInterstitial(requireHaveInterstitial);
    }
    public void requestRewardedVideo(GameView.Callback requireHaveRewardedVideo) {
        platform.requestRewardedVideo(requireHaveRewardedVideo);

    }
    public void openDeveloperPage() {
        platform.openDeveloperPage();
    }
    public void showBanner() {
        platform.showBanner();
    }
    public void hideBanner() {
        platform.hideBanner();
    }
    public void showRewardInterstitial(GameView.ConfirmListener listener) {
        platform.showRewardInterstitial(listener);
    }
    public void showRewardedVideo(GameView.ConfirmListener listener) {
        platform.showRewardedVideo(listener);
    }

    public void showAchievements() {
        platform.showAchievements();
    }

    public void showRewardedAdWithIds(int targetScore, int gameMode, int level, int stars, GameView.Callback listener) {
        platform.showRewardedAdWithIds(targetScore, gameMode, level, stars, listener);
    }
    /**
     * Unlike showDirectWall, it passes no callback, so the caller gets nothing back.
     */
    public void showNormalWall() {
        platform.showSmartWall(GameConfig.ButtonKind.Normal, null);
    }
    /**
     * Goes through showSmartWall below, which ends in the same platform call as showNormalWall and
     * showRandomSmartWall but carries the caller's listener.
     */
    public void showDirectWall(GameView.Callback listener) {
        showSmartWall(GameConfig.ButtonKind.Direct, listener);
    }
    public void showSmartWall(GameConfig.ButtonKind type, GameView.Callback listener) {
        platform.showSmartWall(type, listener);
    }

}

package game.scene;

import assets.AssetManager;

import atlas.ImageAtlas;
import atlas.ImageRegion;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import loaders.TextureLoader;

import platform.AppContainer;

import textures.TextureConfig;

/**
 * Lazily loaded atlas cache. Each getter loads its pak on first use and reuses the reference
 * afterwards.
 */
public class Assets {
    private static ImageAtlas dialogScreenPak;
    private static ImageAtlas mainEffectPak;
    private static ImageAtlas iconPak;
    private static ImageAtlas levelPak;
    private static ImageAtlas iconEffectPak;
    private static ImageAtlas playScreenPak;

    public static ImageAtlas getDialogScreenPak() {
        if (dialogScreenPak == null) {
            dialogScreenPak = loadPak("dialog_screen.pak");
        }
        return dialogScreenPak;
    }

    public static ImageAtlas getMainEffectPak() {
        if (mainEffectPak == null) {
            mainEffectPak = loadPak("main_effect.pak");
        }
        return mainEffectPak;
    }

    public static ImageAtlas getMainIconPak() {
        if (iconPak == null) {
            iconPak = loadPak("main_icon.pak");
        }
        return iconPak;
    }

    public static ImageAtlas getLevelPak() {
        if (levelPak == null) {
            levelPak = loadPak("level.pak");
        }
        return levelPak;
    }

    public static ImageAtlas getMainIconEffectPak() {
        if (iconEffectPak == null) {
            iconEffectPak = loadPak("main_icon_effect.pak");
        }
        return iconEffectPak;
    }

    public static ImageAtlas getPlayScreenPak() {
        if (playScreenPak == null) {
            playScreenPak = loadPak("play_screen.pak");
        }
        return playScreenPak;
    }

    /**
     * Loads synchronously: finishLoadingAsset blocks until the file is ready, so the result is
     * usable at once. Requires the app listener to be a GameCore.
     */
    public static ImageAtlas loadPak(String path) {
        AssetManager scene = ((GameCore) AppContainer.app.getListener()).getScene();
        if (!scene.isLoaded(path)) {
            scene.load(path, ImageAtlas.class);
            scene.finishLoadingAsset(path);
        }
        return scene.get(path, ImageAtlas.class);
    }

    public static ImageRegion getHomeBackground() {
        return loadBackground("backgrounds/home_bg.jpg");
    }

    /**
     * The linear filter parameters only take effect on the first load; later calls reuse the
     * texture already held. Each call wraps it in a new ImageRegion.
     */
    public static ImageRegion loadBackground(String path) {
        AssetManager scene = ((GameCore) AppContainer.app.getListener()).getScene();
        if (!scene.isLoaded(path)) {
            TextureLoader.Parameters parameters = new TextureLoader.Parameters();
            TextureConfig.Filter filter = TextureConfig.Filter.Linear;
            parameters.magFilter = filter;
            parameters.minFilter = filter;
            scene.load(path, TextureConfig.class, parameters);
            scene.finishLoadingAsset(path);
        }
        return new ImageRegion(scene.get(path, TextureConfig.class));
    }

    public static ImageRegion getLevelBackground() {
        return loadBackground("backgrounds/level_bg.jpg");
    }

    public static ImageRegion getJewelsBackground() {
        return loadBackground("backgrounds/pr_jewels2.png");
    }

    /**
     * Only clears the cached references and unloads nothing; the next getter asks the asset
     * manager again and reloads only if it no longer holds the file.
     */
    public static void reset() {
        levelPak = null;
        dialogScreenPak = null;
        mainEffectPak = null;
        iconEffectPak = null;
        playScreenPak = null;
        iconPak = null;
    }
}

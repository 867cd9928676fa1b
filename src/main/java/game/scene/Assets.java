/*
 * Loads texture atlases and background textures on demand through the AssetManager owned by the
 * running GameCore application listener. Each atlas getter keeps its atlas in a static field after
 * the first loadPak call, so later calls skip the manager. loadPak and loadBackground load a path
 * only when the manager does not already hold it, and they block until that one asset is ready, so
 * the result is usable on return. reset clears all six cached fields, and the next getter call
 * then asks the manager again.
 */
package game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.cyrira.ru.jewelsancienttemple.GameCore;

public class Assets {
    /**
     * Cached atlases stay null until their getter first runs, and again after reset.
     */
    private static TextureAtlas dialogScreenPak;
    private static TextureAtlas mainEffectPak;
    private static TextureAtlas iconPak;
    private static TextureAtlas levelPak;
    private static TextureAtlas iconEffectPak;
    private static TextureAtlas playScreenPak;

    public static TextureAtlas getDialogScreenPak() {
        if (dialogScreenPak == null) {
            dialogScreenPak = loadPak("dialog_screen.pak");
        }
        return dialogScreenPak;
    }

    public static TextureAtlas getMainEffectPak() {
        if (mainEffectPak == null) {
            mainEffectPak = loadPak("main_effect.pak");
        }
        return mainEffectPak;
    }

    public static TextureAtlas getMainIconPak() {
        if (iconPak == null) {
            iconPak = loadPak("main_icon.pak");
        }
        return iconPak;
    }

    public static TextureAtlas getLevelPak() {
        if (levelPak == null) {
            levelPak = loadPak("level.pak");
        }
        return levelPak;
    }

    public static TextureAtlas getMainIconEffectPak() {
        if (iconEffectPak == null) {
            iconEffectPak = loadPak("main_icon_effect.pak");
        }
        return iconEffectPak;
    }

    public static TextureAtlas getPlayScreenPak() {
        if (playScreenPak == null) {
            playScreenPak = loadPak("play_screen.pak");
        }
        return playScreenPak;
    }

    public static TextureAtlas loadPak(String path) {
        // Gdx.app's listener must be a GameCore, or this cast throws ClassCastException.
        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        if (!manager.isLoaded(path)) {
            manager.load(path, TextureAtlas.class);
            // finishLoadingAsset waits for just this path, so the get below never sees an
            // unfinished asset; already-loaded paths skip both calls.
            manager.finishLoadingAsset(path);
        }
        // Repeated calls for the same path return the atlas instance the manager holds.
        return manager.get(path, TextureAtlas.class);
    }

    public static TextureRegion getHomeBackground() {
        return loadBackground("backgrounds/home_bg.jpg");
    }

    /**
     * The linear filter parameters only take effect on the first load; later calls reuse the
     * texture already held. Each call wraps it in a new TextureRegion.
     */
    public static TextureRegion loadBackground(String path) {
        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        if (!manager.isLoaded(path)) {
            TextureLoader.TextureParameter parameters = new TextureLoader.TextureParameter();
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            parameters.magFilter = filter;
            parameters.minFilter = filter;
            manager.load(path, Texture.class, parameters);
            manager.finishLoadingAsset(path);
        }
        return new TextureRegion(manager.get(path, Texture.class));
    }

    public static TextureRegion getLevelBackground() {
        return loadBackground("backgrounds/level_bg.jpg");
    }

    public static TextureRegion getJewelsBackground() {
        return loadBackground("backgrounds/pr_jewels2.png");
    }

    /**
     * Only the static references are dropped; the atlases are not unloaded or disposed here and
     * stay in the AssetManager.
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

package app.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import java.util.Locale;

import app.audio.FontManager;
import app.audio.LanguageManager;
import app.audio.SceneSwitcher;

/**
 * First scene: queues the paks, sounds and fonts on the AssetManager and loads the device language;
 * once the AssetManager is done it goes to the daily reward page when the activity has just
 * launched the game (IsFromLoadingScreen), otherwise to the level map.
 */
public class LoadingScene extends BasePage {
    /**
     * Keeps the switch to a single run, because act keeps being called until the scene changes.
     */
    private boolean loaded = false;

    @Override
    protected void onLoaded() {
        AssetManager manager = getAssetManager();
        String[] paks = {"dialog_screen.pak", "main_effect.pak", "main_icon.pak", "level.pak",
                "main_icon_effect.pak", "play_screen.pak"};
        for (String pak : paks) {
            // Paks already loaded are skipped, so returning to this scene queues nothing twice.
            if (!manager.isLoaded(pak)) {
                manager.load(pak, TextureAtlas.class);
            }
        }
        sounds.initSoundPaths();
        FontManager.getInstance().initFonts("");
        LanguageManager.getInstance().setLanguage(Locale.getDefault().getLanguage());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // update() loads a bit on each call and returns true once the whole queue is done.
        if (!loaded && getAssetManager().update()) {
            loaded = true;
            // Sounds load only after every pak has finished.
            sounds.load();
            SceneSwitcher.SceneType next = settings.getBooleanOr("IsFromLoadingScreen", false)
                    ? SceneSwitcher.SceneType.LUCKY : SceneSwitcher.SceneType.LEVEL;
            ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(next);
        }
    }
}

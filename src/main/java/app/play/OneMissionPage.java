/*
 * Play screen for one level: loadLevel reads the saved mode and level, caps the level at the
 * mode's level count, and loads it into a new LevelManager, which onLoaded then starts after the
 * base setup.
 */
package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.game.LevelManager;

import com.badlogic.gdx.Gdx;

public class OneMissionPage extends PlayScreen {
    public OneMissionPage() {
        ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("visit_page", "page", "OneMissionStage");
    }

    @Override
    protected void loadLevel() {
        int mode = settings.getCurrentMode();
        int level = settings.getCurrentLevel(mode);
        if (level > settings.getLevelCount(mode)) {
            level = settings.getLevelCount(mode);
        }

        levelManager = new LevelManager();
        levelManager.load(level, mode);
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        startLevel();
    }
}

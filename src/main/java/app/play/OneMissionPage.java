package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.game.LevelManager;

import com.badlogic.gdx.Gdx;

/**
 * Play page for a single mission, loading the level chosen on the level page.
 */
public class OneMissionPage extends PlayScreen {
    public OneMissionPage() {
        ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("visit_page", "page", "OneMissionStage");
    }

    @Override
    protected void saveLevelState() {
        int mapLevel = settings.getCurrentMode();
        int levelCode = settings.getCurrentLevel(mapLevel);
        // The saved level is capped at the mode's level count so a stale value still loads an
        // existing level.
        if (levelCode > settings.getLevelCount(mapLevel)) {
            levelCode = settings.getLevelCount(mapLevel);
        }

        levelManager = new LevelManager();
        levelManager.load(levelCode, mapLevel);
    }

    @Override
    protected void onLoaded() {
        // Super runs first so the base setup is in place before the level starts.
        super.onLoaded();
        startLevel();
    }
}

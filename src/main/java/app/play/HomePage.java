/*
 * Home screen that starts menu music, adds a centered backdrop and then a daily-reward panel, and
 * on exit switches to the level scene.
 */
package app.play;

import com.badlogic.gdx.Gdx;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.SceneSwitcher;
import app.audio.SoundManager;

import game.board.DailyRewardScreen;
import game.board.TexturedSprite;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.scene.Assets;

public class HomePage extends BasePage {
    private void addBackground() {
        final Actor bg = new TexturedSprite(Assets.getHomeBackground());
        bg.setSize(800, 1344);
        // Centers the oversized backdrop so it crops evenly on each side: on a 720×1280 page it
        // lands at (-40, -32).
        bg.setPosition(-(800-getWidth())/2, -(1344-getHeight())/2);
        addActor(bg);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        sounds.playMusic(SoundManager.BackgroundType.Menu, true);
        // The background is added before the reward panel so the panel draws above it.
        addBackground();

        DailyRewardScreen dailyRewardScreen = new DailyRewardScreen();
        addActor(dailyRewardScreen);
        dailyRewardScreen.buildLayout();
    }

    @Override
    protected void onExit() {
        ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
    }
}

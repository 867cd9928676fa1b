package app.play;

import j5.AppContainer;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.SceneSwitcher;
import app.audio.SoundManager;

import game.board.DailyRewardScreen;
import game.board.TexturedSprite;

import k6.Actor;

import t7.Assets;

/**
 * Entry page showing the background and the daily reward screen; back goes to level selection.
 */
public class HomePage extends BasePage {
    private void addBackground() {
        final Actor bg = new TexturedSprite(Assets.getBackgroundTexture());
        // The 800x1344 image is centred, so on a narrower or shorter screen the excess is cropped
        // evenly on both sides.
        bg.setSize(800, 1344);
        bg.setPosition(-(800-getScreenWidth())/2, -(1344-getScreenHeight())/2);
        addToPage(bg);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        tracker.playMusic(SoundManager.BackgroundType.Menu, true);
        addBackground();

        DailyRewardScreen dailyRewardScreen = new DailyRewardScreen();
        addToPage(dailyRewardScreen);
        dailyRewardScreen.buildLayout();
    }

    @Override
    protected void onExit() {
        ((GameCore) AppContainer.instance.getGame()).getLoadingScreen().switchScene(SceneSwitcher.SceneType.LEVEL);
    }
}

/*
 * Boots the game on the headless backend through GameDriver and follows the first paths a player
 * takes. One test goes from loading to the level map, opens and closes the exit dialog with the
 * back key, and taps a badge into level 1 of mode 3. Another seeds a current level far past the
 * shipped ones and checks the badges and the challenge dialog. The last reloads sounds after
 * dispose and then plays menu music whose loader fails. Each test boots its own GameCore into the
 * shared field, and the teardown disposes it.
 */
package app;

import static app.GameDriver.boot;
import static app.GameDriver.button;
import static app.GameDriver.find;
import static app.GameDriver.findAll;
import static app.GameDriver.frames;
import static app.GameDriver.page;
import static app.GameDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import org.junit.After;
import org.junit.Test;

import app.audio.SoundManager;
import app.dialogs.ChallengeModeDialog;
import app.dialogs.ExitGameDialog;
import app.game.GameSettings;
import app.play.LevelStagePage;
import app.play.OneMissionPage;
import game.board.BoardController;
import game.board.LevelBadge;
import game.scene.GameConfig;

/** The game as the launcher starts it: loading, the level map, the exit dialog, a badge into a level. */
public class GameFlowTest {
    /**
     * Set by each test's boot call; it stays null if a test fails before booting, which the
     * teardown checks for.
     */
    private GameCore game;

    @After
    public void tearDown() {
        if (game != null) game.dispose();
    }

    @Test
    public void bootLoadsToTheMapAndABadgeStartsTheLevel() throws Exception {
        GameDriver.freshSettings();
        // boot joins the backend's loop thread and runs frames until the LoadingScene has gone, so
        // the map should be the current screen here.
        game = boot(new DesktopPlatform());
        assertTrue(game.getScreen() instanceof LevelStagePage);
        assertTrue(game.getAssetManager().isLoaded("level.pak"));

        // back on the map opens the exit dialog; back again closes it
        page(game).keyDown(Input.Keys.BACK);
        // Frames must run after the key before the dialog is found on the Stage.
        frames(game, 0.5f);
        assertNotNull(find(page(game), ExitGameDialog.class));
        page(game).keyDown(Input.Keys.BACK);
        frames(game, 1f);
        assertNull(find(page(game), ExitGameDialog.class));

        // find returns the first badge in tree order, and the assertions below show that it is
        // level 1.
        tap(find(page(game), LevelBadge.class));
        frames(game, 1f);
        assertTrue(game.getScreen() instanceof OneMissionPage);
        GameSettings settings = game.getPreferences();
        assertEquals(3, settings.getCurrentMode());
        assertEquals(1, settings.getCurrentLevel(3));
        BoardController board = find(page(game), BoardController.class);
        assertNotNull(board);
        assertEquals(1, ((OneMissionPage) game.getScreen()).getLevelData().level);
    }

    @Test
    public void levelMapShowsTheShippedLevelsClampsTheSavedOneAndOffersChallenge() throws Exception {
        GameSettings seed = GameDriver.freshSettings();
        // 5000 lies far past any shipped level and is saved before boot so the map reads it at
        // start.
        seed.setCurrentLevel(3, 5000);
        seed.setLevelActive(3, 10);
        seed.save();
        game = boot(new DesktopPlatform());
        assertTrue(game.getScreen() instanceof LevelStagePage);
        // Even with that saved value, the map still shows exactly GameConfig.MODE_D badges.
        assertEquals(GameConfig.MODE_D, findAll(page(game).getRoot(), LevelBadge.class).size());
        tap(button(page(game).getRoot(), "btn_button_bg_green"));
        frames(game, 0.5f);
        assertNotNull(find(page(game), ChallengeModeDialog.class));
    }

    @Test
    public void soundsLoadAgainAfterDisposeAndMenuMusicThatFailsToLoadIsSkipped() throws Exception {
        GameDriver.freshSettings();
        game = boot(new DesktopPlatform());
        SoundManager sounds = game.getSoundManager();
        sounds.dispose();
        sounds.load();
        // A non-null result from playSound shows that the effects loaded again after dispose.
        assertNotNull(sounds.playSound(SoundManager.SoundEffect.GetKey));

        // the menu music can no longer be read: the map's music call goes on without it
        AssetManager assets = game.getAssetManager();
        // From here on, every Music load through this manager fails in loadAsync.
        assets.setLoader(Music.class, new MusicLoader(assets.getFileHandleResolver()) {
            @Override
            public void loadAsync(AssetManager manager, String fileName, FileHandle file, MusicParameter parameter) {
                throw new GdxRuntimeException("unreadable " + fileName);
            }
        });
        // Unloading drops the menu track, so the next request has to load it through the failing
        // loader.
        assets.unload("sounds/background_menu" + GameConfig.soundExtension);
        sounds.dispose();
        // There is no assertion here: the test passes as long as no exception escapes this call.
        sounds.playMusic(SoundManager.BackgroundType.Menu, true);
    }
}

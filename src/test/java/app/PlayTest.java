package app;

import static app.GameDriver.boot;
import static app.GameDriver.colourOf;
import static app.GameDriver.button;
import static app.GameDriver.enterLevel;
import static app.GameDriver.find;
import static app.GameDriver.findAll;
import static app.GameDriver.page;
import static app.GameDriver.frames;
import static app.GameDriver.findMove;
import static app.GameDriver.swap;
import static app.GameDriver.tap;
import static app.GameDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import org.junit.After;
import org.junit.Test;

import app.dialogs.GameOverDialog;
import app.dialogs.HardMapDialog;
import app.dialogs.LevelWinDialog;
import app.dialogs.OutOfMovesDialog;
import app.dialogs.PassLevelDialog;
import app.dialogs.RateDialog;
import app.game.Cell;
import app.game.GameSettings;
import app.game.LevelManager;
import app.game.MatchList;
import app.play.HardStagePage;
import app.play.PlayScreen;
import game.board.HardLevelBadge;
import game.board.ImageButton;
import game.scene.GameConfig;

/**
 * The map's last shipped level played from its badge: lost when the moves run out, then retried and
 * won; the win's video and chest pay coins, and its next button leads to the hard map.
 */
public class PlayTest {
    private GameCore game;

    @After
    public void tearDown() {
        if (game != null) game.dispose();
    }

    /** Enters the level from its map badge, after the given game overs on it, and plays its last move. */
    private PlayScreen outOfMoves(int levelNumber, int gameOvers) throws Exception {
        // "3_PassLevel" plus the level number holds game overs already had on it, so 3 makes the
        // coming one the fourth.
        GameSettings seed = GameDriver.freshSettings();
        seed.setLevelActive(3, levelNumber);
        seed.setCurrentLevel(3, levelNumber);
        seed.putInt("3_PassLevel" + levelNumber, gameOvers);
        seed.save();
        game = boot(new DesktopPlatform());
        PlayScreen play = enterLevel(game, levelNumber);
        // One move left: the swap below is the level's last.
        play.getLevelData().moves = 1;
        swap(play, findMove(play));
        // Up to 20 s of game time for the board to settle before the dialog shows.
        assertTrue(until(game, 20, () -> find(play, OutOfMovesDialog.class) != null));
        frames(game, 0.5f);
        return play;
    }

    @Test
    public void levelIsLostOutOfMovesThenRetriedAndWon() throws Exception {
        // the last move is played: out of moves, then "no" ends the level
        PlayScreen play = outOfMoves(12, 0);
        GameSettings settings = game.getPreferences();
        // The out-of-moves step alone records one fail for level 12.
        assertEquals(1, settings.getInt("3_Fail12"));
        tap(button(find(play, OutOfMovesDialog.class), "btn_buy"));
        frames(game, 1f);
        GameOverDialog gameOver = find(play, GameOverDialog.class);
        assertNotNull(gameOver);

        // retry with every goal met but one colour, one jewel short: a match of it wins
        tap(button(gameOver, "btn_yes_game_over"));
        frames(game, 5f);
        LevelManager level = play.getLevelData();
        LevelManager.Mission mission = level.getCurrentMission();
        // Every non-colour goal is marked done, so only the collect counts decide the win.
        mission.pyramidDone = mission.pyramid;
        mission.skeletonDone = mission.skeleton;
        mission.clearBigLockerDone = mission.clearBigLocker;
        MatchList move = findMove(play, mission.collectTypes.toArray(new Cell.TileType[0]));
        // findMove was limited to the mission's colours, so this index is never -1. Only that
        // colour is left one short, and the move's match completes it.
        int last = mission.collectTypes.indexOf(colourOf(play, move));
        for (int i = 0; i < mission.collectTargets.size(); i++) {
            mission.collectCounts.set(i, mission.collectTargets.get(i) - (i == last ? 1 : 0));
        }
        level.moves = 2;
        swap(play, move);
        assertTrue(until(game, 30, () -> find(play, LevelWinDialog.class) != null));
        frames(game, 0.5f);
        // The win must store at least one star and unlock level 13.
        assertTrue(settings.getStarAt(3, 12) >= 1);
        assertTrue(settings.isLevelActive(3, 13));

        // once it has settled and the rate dialog is put off, taps on the video button's middle and
        // on the chest pay out
        assertTrue(until(game, 5, () -> find(play, RateDialog.class) != null));
        frames(game, 1f);
        tap(button(find(play, RateDialog.class), "btn_button_bg_gray"));
        frames(game, 1f);
        LevelWinDialog win = find(play, LevelWinDialog.class);
        int coins = settings.getCoin();
        tap(button(win, "btn_video_free"));
        // The video pays 100, and the chest below adds 50, for 150 over the saved total.
        assertTrue(until(game, 5, () -> settings.getCoin() == coins + 100));
        // the light over the chest covers its upper part
        ImageButton chest = button(win, "chest");
        // Actor y grows upward, so 0.8 of the height is in the chest's upper part.
        tap(chest, chest.getWidth() / 2, chest.getHeight() * 0.8f);
        assertTrue(until(game, 5, () -> settings.getCoin() == coins + 150));

        // level 12 is the map's last: next offers the hard map, and its first level plays
        tap(button(win, "btn_next"));
        frames(game, 1f);
        tap(button(find(play, HardMapDialog.class), "btn_yes"));
        frames(game, 1f);
        assertTrue(game.getScreen() instanceof HardStagePage);
        // The hard map shows GameConfig.MODE_C badges.
        assertEquals(GameConfig.MODE_C, findAll(page(game).getRoot(), HardLevelBadge.class).size());
        tap(find(page(game), HardLevelBadge.class));
        frames(game, 1f);
        // A hard-map badge switches the recorded mode to 1.
        assertEquals(1, settings.getCurrentMode());
        assertEquals(1, ((PlayScreen) game.getScreen()).getLevelData().level);
    }

    @Test
    public void twoTapsOnTheCoinButtonBuyTheExtraMovesOnce() throws Exception {
        PlayScreen play = outOfMoves(11, 0);
        GameSettings settings = game.getPreferences();
        // Set after the dialog opened. One purchase at 150 leaves 150, so a second charge would
        // show as 0.
        settings.putInt("Coin", 300);
        ImageButton buy = button(find(play, OutOfMovesDialog.class), "bg_button_number_coin_green");
        tap(buy);
        // again once its press has played and the floating "-150" has risen off it, before the
        // bought moves arrive
        frames(game, 0.65f);
        tap(buy);
        frames(game, 2f);
        assertEquals(150, settings.getCoin());
        // The last move left 0, so exactly 5 means only one batch of moves arrived.
        assertEquals(5, play.getLevelData().moves);
    }

    @Test
    public void theFourthGameOverOffersToPassTheLevelFromTheButtonsCentre() throws Exception {
        // Three earlier game overs are seeded, so this one is the fourth.
        PlayScreen play = outOfMoves(11, 3);
        GameSettings settings = game.getPreferences();
        tap(button(find(play, OutOfMovesDialog.class), "btn_buy"));
        frames(game, 1f);
        // the spinning icon on the button lets the tap through
        tap(button(find(play, PassLevelDialog.class), "btn_pass_free"));
        frames(game, 5f);
        assertTrue(settings.isLevelActive(3, 12));
        // Passing level 11 puts level 12 in play.
        assertEquals(12, play.getLevelData().level);
    }
}

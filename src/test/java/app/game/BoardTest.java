/*
 * Checks the board's match logic on level 9 of mode 3, read from the level files through a
 * GameCore booted once for the class. Most tests repaint a loaded board so that no two neighbours
 * match. They then place Type6 jewels to build only the shape under test, so any group found comes
 * from those cells alone. Other tests check that loading leaves no ready-made match, that fixed
 * jewels which line up still load, and that a second level replaces the first. The last test reads
 * a saved setting back from the preferences file.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.math.MathUtils;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // LevelManager reads the challenge and move settings through the running GameCore.
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
    }

    /**
     * Each call loads a new LevelManager, so a test that edits the mission grid changes no other
     * board.
     */
    private static LevelManager level9() {
        LevelManager level = new LevelManager();
        level.load(9, 3);
        return level;
    }

    /** Level 9 of mode 3, every cell repainted so that no two neighbours share a colour (Type1..5). */
    private static Board plainBoard() {
        Board board = new Board();
        board.setLevel(level9());
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // The colour id is (x + 2y) % 5 + 1. A step in x changes it by 1 and a step in y
                // by 2, modulo 5, so neighbours always differ: for example (0,0) is 1, (1,0) is 2
                // and (0,1) is 3. Type6 lies outside these ids, so it matches only itself.
                board.tileAt(x, y).init(Cell.tileFromId((x + 2 * y) % 5 + 1));
            }
        }
        return board;
    }

    @Test
    public void aLevelFileLoadsIntoABoardWithoutReadyMadeMatches() {
        LevelManager level = level9();
        assertEquals(25, level.moves);
        assertEquals(6, level.type);
        assertEquals(9, level.paths.size());
        assertEquals(6, level.getCurrentMission().clearIce);
        // Seeding makes each of the 20 fills repeatable, so a seed named in a failure message can
        // be run again.
        for (int seed = 1; seed <= 20; seed++) {
            MathUtils.random.setSeed(seed);
            Board board = new Board();
            board.setLevel(level9());
            assertTrue("fixed jewel of the file", board.tileAt(8, 8).isType(Cell.TileType.Type6));
            assertEquals("ice of the file", 2, board.tileAt(1, 6).iceLevel);
            // Fixed cells and ice come from the file whatever the seed, while the random fill must
            // leave no group and at least one move.
            assertTrue("ready-made match on seed " + seed, board.findGroups(true).isEmpty());
            assertFalse("no move on seed " + seed, board.findAllMatches().isEmpty());
        }
    }

    @Test
    public void aSwapThatLinesUpThreeIsAcceptedAndOneThatLinesUpNothingIsRefused() {
        Board board = plainBoard();
        board.tileAt(0, 0).init(Cell.TileType.Type6);
        board.tileAt(1, 0).init(Cell.TileType.Type6);
        board.tileAt(2, 1).init(Cell.TileType.Type6);
        GridPosition a = new GridPosition(2, 1);
        GridPosition b = new GridPosition(2, 0);
        assertTrue(board.findGroups(true).isEmpty());
        assertFalse(board.canSwap(new GridPosition(0, 0), b));

        // Moving the Type6 at (2,1) to (2,0) completes the line (0,0), (1,0), (2,0).
        assertTrue(board.canSwap(a, b));
        board.swapTiles(a.row, a.col, b.row, b.col);
        CellListGroup groups = board.linkGroups(a, b, true);
        assertEquals(1, groups.size());
        assertEquals(3, groups.get(0).size());
        assertTrue(groups.contains(new GridPosition(0, 0)) && groups.contains(new GridPosition(2, 0)));
        // Undoing the swap restores the plain pattern with its three Type6 cells.
        board.swapTiles(b.row, b.col, a.row, a.col);

        GridPosition c = new GridPosition(5, 5);
        GridPosition d = new GridPosition(6, 5);
        assertTrue(board.canSwap(c, d));
        board.swapTiles(c.row, c.col, d.row, d.col);
        // canSwap accepts this neighbouring pair. A swap that lines up nothing therefore shows as
        // an empty findSwapGroups, because the painted ids 1 and 2 only trade places.
        assertTrue(board.findSwapGroups(c, d).isEmpty());
    }

    /** Two same-coloured pairs side by side make a square group of four. */
    @Test
    public void aSquareOfFourOfOneColourIsAGroupOfFour() {
        Board board = plainBoard();
        board.tileAt(3, 3).init(Cell.TileType.Type6);
        board.tileAt(4, 3).init(Cell.TileType.Type6);
        board.tileAt(3, 4).init(Cell.TileType.Type6);
        board.tileAt(4, 4).init(Cell.TileType.Type6);
        CellListGroup groups = board.findGroups(true);
        assertEquals(1, groups.size());
        // The square counts as one group of four, not as two pairs.
        assertEquals(4, groups.get(0).size());
        assertTrue(groups.contains(new GridPosition(3, 4)) && groups.contains(new GridPosition(4, 4)));
        assertFalse(board.findGroups(false).isEmpty());
    }

    /** Fixed jewels of the file that already line up stay as the file has them, and the level loads. */
    @Test(timeout = 20000)
    public void aLevelWhoseFixedJewelsLineUpLoads() {
        // These grid entries make cells (0,0) to (2,0) fixed Type1 jewels, a line of three before
        // any move.
        LevelManager level = level9();
        for (int x = 0; x < 3; x++) {
            level.getCurrentMission().grid[0][x] = "0100000";
        }
        // The timeout fails the test instead of letting it hang if setLevel cannot finish with
        // that line in place.
        Board board = new Board();
        board.setLevel(level);
        for (int x = 0; x < 3; x++) {
            assertTrue(board.tileAt(x, 0).isType(Cell.TileType.Type1));
        }
    }

    /** A board given a second level of the same size keeps nothing of the first: the boat's cell, its lines. */
    @Test
    public void aSecondLevelOfTheSameSizeReplacesTheFirst() {
        Board board = new Board();
        LevelManager boat = new LevelManager();
        // Level 2 of mode 1 has a Child at (4,7), and the checks below show that level 9 has none
        // there.
        boat.load(2, 1);
        board.setLevel(boat);
        assertTrue(board.tileAt(4, 7).isType(Cell.TileType.Child));
        board.setLevel(level9());
        assertFalse(board.tileAt(4, 7).isType(Cell.TileType.Child));
        assertEquals(9, board.lines.size());
        assertEquals(9, board.lineAnchors.size());
    }

    @Test
    public void aSavedSettingReadsBackFromThePreferences() {
        GameSettings settings = GameDriver.freshSettings();
        settings.setLevelScore(3, 9, 4321);
        settings.putBoolean("IsNextLevel", true);
        settings.save();
        // A separate HeadlessPreferences reads the file under ".prefs/". This shows that save()
        // wrote the score to disk under "3_Score9".
        assertTrue(new HeadlessPreferences("Settings", ".prefs/").contains("3_Score9"));
        GameSettings again = new GameSettings();
        assertEquals(4321, again.getScoreAt(3, 9));
        assertTrue(again.getBoolean("IsNextLevel"));
        // A score that was never set reads as 0.
        assertEquals(0, again.getScoreAt(3, 8));
    }
}

package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import app.GameDriver;
import app.audio.SceneSwitcher;
import app.game.Board;
import app.game.Cell;
import app.game.GameSettings;
import app.game.GameView;
import app.game.GridPosition;
import app.game.LevelManager;
import app.game.MatchList;
import app.play.PlayScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class BoardControllerTest {

    /**
     * Looks only at fields declared on the runtime class itself, not on its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String state(BoardController controller) throws Exception {
        // The state is compared by its string; "Wait" is the state in which the board takes input.
        return String.valueOf(field(controller, "state"));
    }

    /** Runs 1/30 s frames until the board waits for the player again (at most the given game time). */
    private static void settle(Stage stage, BoardController controller, float seconds) throws Exception {
        // The loop stops at Wait or at the time limit, and the assert fails the test if the board
        // never comes to rest.
        for (float t = 0; t < seconds && !state(controller).equals("Wait"); t += 1 / 30f) {
            stage.act(1 / 30f);
        }
        assertEquals("Wait", state(controller));
    }

    /** A finger goes down on one cell, is dragged onto the neighbour and lifted, through the Stage. */
    private static void drag(Stage stage, BoardController controller, GridPosition from, GridPosition to) {
        // The viewport takes the same 720x1280 size the touches are sent at, so stage-to-screen
        // conversion matches.
        stage.getViewport().update(720, 1280, true);
        Vector2 start = screenPoint(stage, controller, from);
        Vector2 end = screenPoint(stage, controller, to);
        stage.touchDown((int) start.x, (int) start.y, 0, 0);
        stage.touchDragged((int) end.x, (int) end.y, 0);
        stage.touchUp((int) end.x, (int) end.y, 0, 0);
    }

    private static Vector2 screenPoint(Stage stage, BoardController controller, GridPosition cell) {
        Board board = boardOf(controller);
        // Cells are 70 px, with x taken from row and y from the flipped col. On a board of height
        // 9, cell (2,0) is at (175, 595).
        Vector2 point = controller.localToStageCoordinates(
                new Vector2(cell.row * 70 + 35, (board.height - 1 - cell.col) * 70 + 35));
        return stage.stageToScreenCoordinates(point);
    }

    private static Board boardOf(BoardController controller) {
        try {
            return (Board) field(controller, "board");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSwapByTouchOnThePlayScreenRemovesTheMatchAndScores() throws Exception {
        GameSettings settings = GameDriver.freshSettings();
        settings.setCurrentMode(3);
        settings.setCurrentLevel(3, 9);
        settings.save();
        GameCore game = GameDriver.boot(new DesktopPlatform());
        // The seed is set before the scene starts, so refills and the first suggested move repeat
        // from run to run.
        MathUtils.random.setSeed(7);
        game.getSceneSwitcher().switchScene(SceneSwitcher.SceneType.ONE_MISSION);
        PlayScreen page = (PlayScreen) game.getScreen();
        BoardController controller = GameDriver.find(page, BoardController.class);
        // the mission dialog closes by itself and the board comes to rest
        settle(page, controller, 10);

        Board board = boardOf(controller);
        MatchList move = board.findMatches(false);
        // Views are collected before the swap; a removed jewel is one left without a parent.
        List<Actor> jewels = new ArrayList<>();
        for (int x = 0; x < board.width; x++) {
            for (int y = 0; y < board.height; y++) {
                jewels.add(controller.getTileView(x, y, true));
            }
        }
        int moves = page.getLevelData().moves;
        drag(page, controller, move.get(0), move.get(1));
        assertNotEquals("Wait", state(controller));
        settle(page, controller, 20);

        int removed = 0;
        for (Actor jewel : jewels) {
            if (jewel != null && jewel.getParent() == null) removed++;
        }
        assertTrue("jewels removed: " + removed, removed >= 3);
        assertTrue(page.getScore() > 0);
        // The swap spends exactly one move.
        assertEquals(moves - 1, page.getLevelData().moves);
        assertTrue(board.findGroups(true).isEmpty());
    }

    /**
     * Level 9 of mode 3 with every cell repainted so that no two neighbours share a colour (Type1..5),
     * but for one move kept in the bottom corner, so that the board never runs out of moves.
     */
    private static Board plainBoard() {
        LevelManager level = new LevelManager();
        level.load(9, 3);
        Board board = new Board();
        board.setLevel(level);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Across, neighbours' ids differ by 1, and down by 2 (mod 5), so no two neighbours
                // match. For example, (0,0) is 1, (1,0) is 2 and (0,1) is 3.
                board.tileAt(x, y).init(Cell.tileFromId((x + 2 * y) % 5 + 1));
            }
        }
        // Swapping (8,7) down into (8,8) lines up three Type6 along y = 8, so the board always has
        // a move.
        board.tileAt(6, 8).init(Cell.TileType.Type6);
        board.tileAt(7, 8).init(Cell.TileType.Type6);
        board.tileAt(8, 7).init(Cell.TileType.Type6);
        return board;
    }

    /** Builds and starts the board as PlayScreen does, on a plain Stage, with a mocked listener. */
    private static BoardController start(Board board, GameView.BoardListener listener) throws Exception {
        BoardController controller = new BoardController(board);
        controller.setListener(listener);
        controller.buildBoard();
        new Stage(new ScreenViewport()).addActor(controller);
        controller.initBoardState();
        settle(controller.getStage(), controller, 5);
        return controller;
    }

    private static GameView.BoardListener listener() {
        GameView.BoardListener listener = mock(GameView.BoardListener.class);
        when(listener.getArmedBooster()).thenReturn(Cell.BoostKind.None);
        return listener;
    }

    /** A plain board with a row of three to make at the top left by swapping (2,1) up into (2,0). */
    private static Board boardWithThreeToMake() {
        Board board = plainBoard();
        board.tileAt(0, 0).init(Cell.TileType.Type6);
        board.tileAt(1, 0).init(Cell.TileType.Type6);
        board.tileAt(2, 1).init(Cell.TileType.Type6);
        return board;
    }

    /**
     * A match through a chain breaks the chain and a stripe through ice breaks the ice (removeJewelAt
     * sends each to its own break); the board's rest check (CheckBoard) tells the groups on the board
     * apart from a suggested move.
     */
    @Test
    public void aMatchBreaksAChainAndAStripeBreaksIceAndTheBoardComesToRest() throws Exception {
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
        MathUtils.random.setSeed(3);
        Board board = boardWithThreeToMake();
        // The chained cell is one of the three matched.
        board.tileAt(1, 0).setChainLevel(1);
        GameView.BoardListener listener = listener();
        BoardController controller = start(board, listener);
        drag(controller.getStage(), controller, new GridPosition(2, 1), new GridPosition(2, 0));
        settle(controller.getStage(), controller, 20);

        verify(listener).onChainBroken(any());
        assertEquals(0, board.tileAt(1, 0).chainLevel);
        verify(listener, times(1)).onTurnEnded();
        assertTrue(board.findGroups(true).isEmpty());
        // At rest no group is left, but the corner move is still found.
        assertFalse(board.findAllMatches().isEmpty());

        board = boardWithThreeToMake();
        board.tileAt(1, 0).stackCount = 2;
        // (6,0) is on the matched line y = 0 but outside the three matched cells.
        board.tileAt(6, 0).setIceLevel(1);
        listener = listener();
        controller = start(board, listener);
        drag(controller.getStage(), controller, new GridPosition(2, 1), new GridPosition(2, 0));
        settle(controller.getStage(), controller, 20);

        verify(listener).onIceBroken(any());
        assertEquals(0, board.tileAt(6, 0).iceLevel);
    }

    /** A match of four whose cells are all doubled shows its score popup at its first cell. */
    @Test
    public void aMatchOfFourDoubledJewelsIsScoredAtItsFirstCell() throws Exception {
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
        MathUtils.random.setSeed(5);
        Board board = plainBoard();
        // Swapping (2,1) into (2,0) completes four Fruit1 along y = 0.
        board.tileAt(0, 0).init(Cell.TileType.Fruit1);
        board.tileAt(1, 0).init(Cell.TileType.Fruit1);
        board.tileAt(3, 0).init(Cell.TileType.Fruit1);
        board.tileAt(2, 1).init(Cell.TileType.Fruit1);
        board.markDirty();
        // doubled jewels are scarabs: matched, they climb; from the top row they leave the board
        board.levelState.collectBug = 4;
        GameView.BoardListener listener = listener();
        BoardController controller = start(board, listener);

        drag(controller.getStage(), controller, new GridPosition(2, 1), new GridPosition(2, 0));
        settle(controller.getStage(), controller, 20);

        // One popup of 100 points at (0, 0) for the whole match.
        verify(listener).addScore(0f, 0f, 100);
        // One scarab is collected for each matched cell.
        verify(listener, times(4)).onBugCollected(any());
        verify(listener, times(1)).onTurnEnded();
    }

    /** The board's frame pieces (outer corners, walls, and the inner corners round a hole) are added. */
    @Test
    public void theBoardIsFramed() throws Exception {
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
        Board board = plainBoard();
        // A hole in the middle is what adds the inner corners corner1 to corner4.
        board.tileAt(4, 4).init(Cell.TileType.Hole);
        BoardController controller = start(board, listener());
        Set<String> frame = new TreeSet<>();
        for (Actor piece : controller.getChildren()) {
            if (piece instanceof TexturedSprite) frame.add(((TextureAtlas.AtlasRegion) ((TexturedSprite) piece).texture).name);
        }
        // The set is sorted, so the expected string is in alphabetical order.
        assertEquals("[border_bottom2, border_corner1, border_corner2, border_corner3, border_corner4, border_left2, "
                + "border_right2, border_top2, cell_black, cell_white, corner1, corner2, corner3, corner4]", frame.toString());
    }

    /**
     * Views updated in place: an x2 cell that loses its bonus drops its tile and its effect; a
     * refresh drops the chain, ice and super chain whose counts fell to zero; refreshing a power or a
     * lit torch keeps one glow or fire; a frame sequence scaled on x alone draws its frame scaled.
     */
    @Test
    public void viewsChangedInPlaceShowTheirNewState() throws Exception {
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
        Cell x2 = new Cell(Cell.TileType.Type1);
        x2.applyBonus(5, null);
        BoardCell back = new BoardCell(x2);
        // Once the bonus is cleared, updateCellType must leave the cell with no children.
        x2.bonus = Cell.BonusKind.None;
        back.updateCellType(x2);
        assertEquals(0, back.getChildren().size);

        Cell cell = new Cell(Cell.TileType.Type1);
        cell.setChainLevel(1);
        cell.setIceLevel(1);
        BlockerView view = new BlockerView(cell, false);
        cell.chainLevel = 0;
        cell.iceLevel = 0;
        view.refresh(cell);
        assertEquals(null, view.findChildByTag("CHAIN_TAG"));
        assertEquals(null, view.findChildByTag("ICE_TAG"));
        cell.superChainLevel = 1;
        view = new BlockerView(cell, false);
        cell.superChainLevel = 0;
        view.refresh(cell);
        assertEquals(null, view.findChildByTag("SUPER_CHAIN_TAG"));

        for (Cell.TileType type : new Cell.TileType[] {Cell.TileType.Power, Cell.TileType.Power2, Cell.TileType.TorchOn}) {
            Cell special = new Cell(type);
            view = new BlockerView(special, false);
            // A second refresh must not add a second glow or fire.
            view.refresh(special);
            view.refresh(special);
            int effects = 0;
            for (Actor child : view.getChildren()) {
                if (child instanceof AnimatedActor) effects++;
            }
            assertEquals(type.toString(), 1, effects);
        }

        TimedSequence frames = new TimedSequence(game.scene.Assets.getMainEffectPak().createSprites("spider"), 0.1f, 0);
        // Scaling the sequence on x must carry through to its current frame.
        frames.setScaleX(2f);
        assertEquals(2f, frames.currentItem.getScaleX(), 0f);
    }
}

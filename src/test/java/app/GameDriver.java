package app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.game.Board;
import app.game.Cell;
import app.game.GameSettings;
import app.game.GridPosition;
import app.game.MatchList;
import app.game.GameView;
import app.play.BasePage;
import app.play.LoadingScene;
import app.play.PlayScreen;
import game.board.BoardController;
import game.board.ImageButton;
import game.board.LevelBadge;
import game.board.TextureImage;

/**
 * Drives GameCore on the headless backend as the launcher does: the game is the application
 * listener, frames run on the test thread, and taps go through the page's Stage input.
 */
public final class GameDriver {
    private GameDriver() { }

    /** Starts the backend and empties the "Settings" preferences; returns them for a test to seed. */
    public static GameSettings freshSettings() {
        Headless.start();
        Gdx.app.getPreferences("Settings").clear();
        Gdx.app.getPreferences("Settings").flush();
        return new GameSettings();
    }

    /** Creates the game as the application listener, runs create() and frames until loading is done. */
    public static GameCore boot(GameView platform) throws Exception {
        HeadlessApplication app = (HeadlessApplication) Gdx.app;
        // Waits for the backend's own loop thread to end, so that from here on only the test
        // thread calls into the game.
        Field loop = HeadlessApplication.class.getDeclaredField("mainLoopThread");
        loop.setAccessible(true);
        ((Thread) loop.get(app)).join();
        GameCore game = new GameCore(platform);
        // The application is created once, with a placeholder listener, and reused across tests,
        // so each boot puts its game in as the listener through the private field.
        Field listener = HeadlessApplication.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(app, game);
        game.create();
        // Bounded at 2000 rounds, about 4 s of real sleep. The short sleep gives the asset
        // manager's loading thread real time to run. If loading never ends, the loading screen is
        // returned and the caller's screen check fails.
        for (int i = 0; i < 2000 && game.getScreen() instanceof LoadingScene; i++) {
            frames(game, 0.05f);
            Thread.sleep(2);
        }
        return game;
    }

    public static BasePage page(GameCore game) {
        return (BasePage) game.getScreen();
    }

    /**
     * Runs the current screen for the given game time, 1/30 s per frame; only the last frame is
     * drawn (drawing on the mocked GL is slow).
     */
    public static void frames(GameCore game, float seconds) {
        // Acts whole 1/30 s steps while below the total, then renders once. For 0.25 s that is 7
        // acts and 1 render, 8 frames. For a total of 1/30 s or less, only the render runs.
        for (float t = 1 / 30f; t < seconds; t += 1 / 30f) {
            page(game).act(1 / 30f);
        }
        game.getScreen().render(1 / 30f);
    }

    /** Runs frames until the condition holds or the game time is up; returns the condition. */
    public static boolean until(GameCore game, float maxSeconds, BooleanSupplier condition) {
        // The condition is checked before each 0.25 s batch and once more after the loop, so a
        // batch that meets it at the deadline still counts. A maxSeconds of 20 allows up to 80
        // batches.
        for (float t = 0; t < maxSeconds && !condition.getAsBoolean(); t += 0.25f) {
            frames(game, 0.25f);
        }
        return condition.getAsBoolean();
    }

    /** Touches the actor's centre down and up through its Stage, as a finger would. */
    public static void tap(Actor actor) {
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** Touches the actor at that point of its own down and up through its Stage. */
    public static void tap(Actor actor, float x, float y) {
        Stage stage = actor.getStage();
        // Fixes the screen size before converting, so the same stage point always maps to the same
        // screen pixel whatever the viewport held before.
        stage.getViewport().update(640, 1066, true);
        Vector2 p = actor.localToStageCoordinates(new Vector2(x, y));
        // The result is in y-down screen coordinates, which touchDown and touchUp take. The int
        // cast truncates, so points land up to one pixel off.
        stage.stageToScreenCoordinates(p);
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /**
     * Depth-first, with a parent listed before its children. Nested matches are all included, but
     * the root itself is never tested.
     */
    public static <T> List<T> findAll(Group root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            if (type.isInstance(a)) found.add(type.cast(a));
            if (a instanceof Group) found.addAll(findAll((Group) a, type));
        }
        return found;
    }

    /**
     * Returns null when nothing matches, otherwise the first actor in depth-first order.
     */
    public static <T> T find(Stage stage, Class<T> type) {
        List<T> all = findAll(stage.getRoot(), type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The buttons whose image, or a label image on them, is the atlas region of that name, in tree order. */
    public static List<ImageButton> buttons(Group root, String region) {
        List<ImageButton> found = new ArrayList<>();
        for (ImageButton b : findAll(root, ImageButton.class)) {
            for (TextureImage img : findAll(b, TextureImage.class)) {
                // Only atlas regions carry a name, so images drawn from plain texture regions
                // never match.
                if (img.getRegion() instanceof TextureAtlas.AtlasRegion
                        && ((TextureAtlas.AtlasRegion) img.getRegion()).name.equals(region)) {
                    found.add(b);
                    // A button is listed once even when several of its images match.
                    break;
                }
            }
        }
        return found;
    }

    public static ImageButton button(Group root, String region) {
        List<ImageButton> found = buttons(root, region);
        return found.isEmpty() ? null : found.get(0);
    }

    /** From the level map, taps the badge of an unlocked level and plays until the mission intro has closed. */
    public static PlayScreen enterLevel(GameCore game, int level) {
        // Relies on the badges sitting in the tree in level order. Level n is index n - 1, and a
        // level past the badge count throws.
        tap(findAll(page(game).getRoot(), LevelBadge.class).get(level - 1));
        frames(game, 4.5f);
        return (PlayScreen) game.getScreen();
    }

    /**
     * A move the board's own hint search finds (the two cells to swap first, then the rest of the
     * group it makes), of one of the given colours if any are given.
     */
    public static MatchList findMove(PlayScreen play, Cell.TileType... colours) throws Exception {
        Board board = board(play);
        // At most 500 calls. With no colours the first move is taken, and if no call returns a
        // wanted colour the test fails here.
        for (int i = 0; i < 500; i++) {
            MatchList move = board.findAllMatches();
            if (colours.length == 0 || Arrays.asList(colours).contains(colourOf(play, move))) return move;
        }
        throw new AssertionError("no such move on the board");
    }

    /** The colour of the group the move makes. */
    public static Cell.TileType colourOf(PlayScreen play, MatchList move) throws Exception {
        // Index 2 is the first cell of the group beyond the swapped pair. The swap leaves it in
        // place, so its colour is the group's. A move needs at least three cells.
        return board(play).tileAt(move.get(2).row, move.get(2).col).getType();
    }

    /** Drags the first jewel of the move onto the second through the board's input listener. */
    public static void swap(PlayScreen play, MatchList move) throws Exception {
        Board board = board(play);
        BoardController view = find(play, BoardController.class);
        Vector2 from = cellOnScreen(view, board, move.get(0));
        Vector2 to = cellOnScreen(view, board, move.get(1));
        play.touchDown((int) from.x, (int) from.y, 0, 0);
        play.touchDragged((int) to.x, (int) to.y, 0);
        play.touchUp((int) to.x, (int) to.y, 0, 0);
    }

    /** Touches a board cell down and up through the board's input listener. */
    public static void touch(PlayScreen play, GridPosition cell) throws Exception {
        Vector2 at = cellOnScreen(find(play, BoardController.class), board(play), cell);
        play.touchDown((int) at.x, (int) at.y, 0, 0);
        play.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    private static Board board(PlayScreen play) throws Exception {
        // The private field is read by name, so renaming it in PlayScreen breaks the tests at run
        // time, not at compile time.
        Field field = PlayScreen.class.getDeclaredField("board");
        field.setAccessible(true);
        return (Board) field.get(play);
    }

    private static Vector2 cellOnScreen(BoardController view, Board board, GridPosition cell) {
        view.getStage().getViewport().update(640, 1066, true);
        // Cells are 70 px with the centre at +35. Row maps to x, and col is flipped onto y because
        // stage y grows upward. On a board 9 high, cell (2, 0) is at (175, 595).
        Vector2 p = view.localToStageCoordinates(new Vector2(cell.row * 70 + 35, (board.height - 1 - cell.col) * 70 + 35));
        return view.getStage().stageToScreenCoordinates(p);
    }
}

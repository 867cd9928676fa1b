package app.thunder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.TreeSet;

import app.GameDriver;
import app.game.Board;
import app.game.Cell;
import app.game.GridPosition;
import app.game.MatchList;
import game.scene.Assets;

public class ThunderEffectTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // The storm's bolts and the frame effects load their atlases through the running GameCore.
        GameDriver.freshSettings();
        GameDriver.boot(new DesktopPlatform());
    }

    /** The column sweep picks every row of the view, from the origin outward, before it goes away. */
    @Test
    public void sweepPicksTheWholeColumnThenRemovesItself() {
        Board board = new Board();
        final TreeSet<Integer> rows = new TreeSet<>();
        Group layer = new Group();
        ThunderEffect effect = new ThunderEffect(4, 2, Cell.TileType.Type1, board, (row, col) -> {
            assertEquals(2, col);
            rows.add(row);
        });
        layer.addActor(effect);
        // Sixty frames of 1/30 s give two seconds of game time, which is enough for the sweep to
        // reach every row and take itself off the layer.
        for (int i = 0; i < 60; i++) {
            layer.act(1 / 30f);
        }
        assertEquals(board.viewSize, rows.size());
        // The set is sorted, so first() is the lowest row picked; it must be the view's left edge.
        assertEquals(board.viewLeft, (int) rows.first());
        assertNull(effect.getParent());
    }

    /** A long frame in the middle of the storm skips no cell of the four diagonals. */
    @Test
    public void stormPicksEveryDiagonalCellThroughALongFrame() {
        Board board = new Board();
        final TreeSet<String> picked = new TreeSet<>();
        Group layer = new Group();
        ThunderStorm storm = new ThunderStorm(4, 4, Cell.TileType.Type1, board, (row, col) -> picked.add(row + "," + col));
        layer.addActor(storm);
        layer.act(1 / 30f);
        // A quarter-second frame in the middle must still report every cell that the storm passes
        // in that step.
        layer.act(0.25f);
        for (int i = 0; i < 30; i++) {
            layer.act(1 / 30f);
        }
        TreeSet<String> diagonals = new TreeSet<>();
        for (MatchList diagonal : storm.getDiagonals()) {
            for (GridPosition p : diagonal) diagonals.add(p.row + "," + p.col);
        }
        // The origin lies on all four diagonals but is never passed to the callback, so it is left
        // out of the expected set.
        diagonals.remove("4,4");
        assertEquals(diagonals, picked);
        assertNull(storm.getParent());
    }

    /** A scaled frame effect grows about its centre. */
    @Test
    public void aScaledEffectStaysCentredOnItself() {
        AnimatedEffect flame = new AnimatedEffect(Assets.getMainEffectPak().createSprites("flame"), 0.05f);
        flame.setPosition(100, 100);
        flame.setScale(2f);
        Rectangle drawn = flame.currentFrame.getBoundingRectangle();
        // The drawn rectangle's centre matches the actor's centre only if the frame scales about
        // its middle. At scale 2, an origin at the corner would move it by half a size.
        assertEquals(100 + flame.getWidth() / 2, drawn.x + drawn.width / 2, 0.01f);
        assertEquals(100 + flame.getHeight() / 2, drawn.y + drawn.height / 2, 0.01f);
    }
}

package app.thunder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import java.util.TreeSet;

import app.game.Board;
import app.game.Cell;

public class ThunderEffectTest {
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
        for (int i = 0; i < 60; i++) {
            layer.act(1 / 30f);
        }
        assertEquals(board.viewSize, rows.size());
        assertEquals(board.viewLeft, (int) rows.first());
        assertNull(effect.getParent());
    }
}

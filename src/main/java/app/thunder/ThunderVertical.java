/*
 * Runs a sweep one cell wide along the column index of a board position and reports each cell to
 * the pick listener. Two SequenceActions start at the origin; one walks down to board.viewTop and
 * one walks up to the last index below board.viewTop + board.viewSize, one cell every 0.08 s.
 * After both finish in parallel the group removes itself. getPaths returns the two walks as lists.
 */
package app.thunder;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;

public class ThunderVertical extends Group {
    private GameView.PickListener listener;
    private double elapsed;
    private GridPosition origin;
    private MatchList upperPath;
    private MatchList lowerPath;

    public ThunderVertical(int row, int col, Cell.TileType type, Board board, GameView.PickListener listener) {
        super();

        setTouchable(Touchable.disabled);

        this.listener = listener;

        elapsed = 0f;

        origin = new GridPosition(row, col);

        upperPath = new MatchList();
        ParallelAction upperSeq = new SequenceAction();
        // Inclusive bound. Both walks begin at the origin, so the origin is reported twice on the
        // first act.
        for (int i = origin.col; i >= board.viewTop; i--) {
            upperPath.add(new GridPosition(origin.row, i));
            final int pathY = i;
            upperSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(origin.row, pathY);
                }
            }));
            upperSeq.addAction(Actions.delay(0.08f));
        }

        lowerPath = new MatchList();
        ParallelAction lowerSeq = new SequenceAction();
        // With viewTop 0, viewSize 8 and origin.col 5 this walks columns 5 to 7 in three steps.
        // The other walk takes six steps, so it sets the 0.48 s total.
        for (int i = origin.col; i < board.viewTop + board.viewSize; i++) {
            lowerPath.add(new GridPosition(origin.row, i));
            final int pathY = i;
            lowerSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(origin.row, pathY);
                }
            }));
            lowerSeq.addAction(Actions.delay(0.08f));
        }

        addAction(
                Actions.sequence(
                        Actions.parallel(upperSeq, lowerSeq),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                            }
                        })
                )
        );
    }

    /**
     * Returns upperPath then lowerPath, both starting with the origin; no shifted neighbour lists
     * are added.
     */
    public CellListGroup getPaths() {
        CellListGroup cells = new CellListGroup();
        cells.add(upperPath);
        cells.add(lowerPath);
        return cells;
    }
}

/*
 * Runs a timed strike two cells wide along the column index of a board position and reports each
 * cell to the pick listener. One sequence walks the column down to board.viewTop and one walks up
 * to the last index below board.viewTop + board.viewSize. Each step reports the cell and, while it
 * is in view, the cell on the next row. After both finish in parallel the optional callback runs
 * and the group removes itself; expandCells gives the swept cells as lists.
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

public class ThunderHorizontal extends Group {
    private Board board;
    private GameView.PickListener listener;
    private double elapsed;
    private GridPosition origin;
    private MatchList leftPath;
    private MatchList rightPath;
    private GameView.Callback callback;

    public ThunderHorizontal(int row, int col, Cell.TileType type, Board board, GameView.PickListener listener) {
        super();

        setTouchable(Touchable.disabled);

        this.board = board;

        this.listener = listener;

        elapsed = 0f;

        origin = new GridPosition(row, col);

        leftPath = new MatchList();
        // Despite the names upperSeq and lowerSeq, these build the left and right column walks, as
        // SequenceActions whose steps are 0.08 s apart.
        ParallelAction upperSeq = new SequenceAction();
        // Inclusive: origin.col 2 with viewTop 0 walks columns 2, 1, 0.
        for (int i = origin.col; i >= board.viewTop; i--) {
            leftPath.add(new GridPosition(origin.row, i));
            final int pathY = i;
            upperSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(origin.row, pathY);
                    // The next row is reported only below board.viewLeft + board.viewSize, so on
                    // the last row each step picks a single cell.
                    if (origin.row + 1 < board.viewLeft + board.viewSize) {
                        listener.onPick(origin.row + 1, pathY);
                    }
                }
            }));
            upperSeq.addAction(Actions.delay(0.08f));
        }

        rightPath = new MatchList();
        ParallelAction lowerSeq = new SequenceAction();
        for (int i = origin.col; i < board.viewTop + board.viewSize; i++) {
            rightPath.add(new GridPosition(origin.row, i));
            final int pathY = i;
            lowerSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(origin.row, pathY);
                    if (origin.row + 1 < board.viewLeft + board.viewSize) {
                        listener.onPick(origin.row + 1, pathY);
                    }
                }
            }));
            lowerSeq.addAction(Actions.delay(0.08f));
        }

        // Reported once at construction time; the first step of each sequence reports the origin
        // and this neighbour again.
        if (origin.row + 1 < board.viewLeft + board.viewSize) {
            listener.onPick(origin.row + 1, origin.col);
        }

        addAction(
                Actions.sequence(
                        Actions.parallel(upperSeq, lowerSeq),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.run();
                                }
                                remove();
                            }
                        })
                )
        );
    }

    /**
     * len is fixed at 2 before the loop, so only leftPath and rightPath get a copy shifted one row
     * down. The result holds four lists, and the last two are empty when origin.row + 1 is out of
     * view.
     */
    public CellListGroup expandCells() {
        CellListGroup cells = new CellListGroup();
        cells.add(leftPath);
        cells.add(rightPath);
        int len = cells.size();
        for (int i = 0; i < len; i++) {
            MatchList cellsAlt = new MatchList();
            MatchList list = cells.get(i);
            for (GridPosition cell : list) {
                if (cell.row + 1 < board.viewLeft + board.viewSize) {
                    cellsAlt.add(new GridPosition(cell.row + 1, cell.col));
                }
            }
            cells.add(cellsAlt);
        }
        return cells;
    }

    public void setCallback(GameView.Callback callback) {
        this.callback = callback;
    }
}

/*
 * Plays a one-shot explosion at a board cell and clears the 3 by 3 block around it. Half of
 * DURATION in, the listener is told to pick every collected cell, and after the other half the
 * group removes itself.
 */
package app.thunder;

import app.game.Board;
import app.game.GameView.PickListener;
import app.game.GridPosition;
import app.game.MatchList;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import game.scene.Assets;

public class SmallBombExplosion extends Group {
    private static float DURATION = 0.7f;
    private MatchList cells;
    private Board level;
    private GridPosition origin;
    private PickListener callback;
    private double elapsed;


    public SmallBombExplosion(GridPosition origin, Board level, PickListener callback) {
        this.callback = callback;
        this.level = level;
        this.elapsed = 0;
        this.origin = origin;

        collectCells();

        // With DURATION 0.7 each frame lasts about 0.058 s and the frames play once. There is no
        // extra setScale here, unlike the larger blast.
        AnimatedEffect boom = new AnimatedEffect(Assets.getMainEffectPak().createSprites("boom"),
                DURATION  / 12.0f, 1);
        // row * 70 + 35 is the cell's centre x and the flipped column gives its centre y, so the
        // sprite is centred on the cell.
        boom.setPosition(origin.row * 70.0f + 35.0f -
                             boom.getWidth() / 2.0f,
                    (level.height - 1 - origin.col) * 70.0f + 35.0f +
                            (-boom.getHeight() / 2.0f));
        addActor(boom);


        // A SequenceAction held in a ParallelAction variable still runs its steps in order: a 0.35
        // s wait, the picks, another 0.35 s wait, then removal.
        ParallelAction seq = new SequenceAction();
        seq.addAction(Actions.delay(DURATION / 2.0f));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (GridPosition pos : cells) {
                    callback.onPick(pos.row, pos.col);
                }
            }
        }));
        seq.addAction(Actions.delay(DURATION / 2.0f));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();

            }
        }));
        addAction(seq);
    }


    private void collectCells() {
        cells = new MatchList();
        for (int row = origin.row - 1; row <= origin.row + 1; row++) {
            for (int col = origin.col - 1; col <= origin.col + 1; col++) {
                // Cells outside level.inView are skipped, so a block at the board edge can hold
                // fewer than 9 positions.
                if (level.inView(row, col)) {
                    cells.add(new GridPosition(row, col));
                }
            }
        }
    }

    /**
     * The list is filled in the constructor, so callers can read the block before the picks fire.
     */
    public MatchList getCells() {
        return cells;
    }
}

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

/**
 * Blast that clears a 5x5 block of cells around origin and removes itself once the effect has run.
 */
public class BombExplosion extends Group {

    private static float DURATION = 0.5f;
    private MatchList cells;
    private Board level;
    private GridPosition origin;
    private PickListener callback;
    private double elapsed;


    public BombExplosion(GridPosition origin, Board level, PickListener callback) {
        this.callback = callback;
        this.level = level;
        this.elapsed = 0;
        this.origin = origin;

        collectCells();

        // DURATION / 12 is the per-frame duration and 1 means the frames play once, so the whole
        // burst lasts about DURATION seconds.
        AnimatedEffect boom = new AnimatedEffect(Assets.getMainEffectPak().createSprites("boom"),
                DURATION  / 12.0f, 1);
        // Grid row maps to x and col to a flipped y on 70-pixel cells, centred with +35. Example:
        // row 2, col 0, height 9 gives a centre of (175, 595).
        boom.setPosition(origin.row * 70.0f + 35.0f -
                             boom.getWidth() / 2.0f,
                    (level.height - 1 - origin.col) * 70.0f + 35.0f +
                            (-boom.getHeight() / 2.0f));
        boom.setScale(1.45f);
        addActor(boom);


        ParallelAction seq = new SequenceAction();
        // Cells are picked halfway through, after DURATION / 2 seconds, so the clearing lines up with
        // the visual peak of the blast.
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
                // Removal waits a second DURATION / 2 so the effect can finish before the group goes.
                remove();

            }
        }));
        addAction(seq);
    }


    private void collectCells() {
        cells = new MatchList();
        // Span is origin ±2 in both axes, so at most 25 cells. inView drops any that fall off the
        // visible board.
        for (int row = origin.row - 2; row <= origin.row + 2; row++) {
            for (int col = origin.col - 2; col <= origin.col + 2; col++) {
                if (level.inView(row, col)) {
                    cells.add(new GridPosition(row, col));
                }
            }
        }
    }

    public MatchList getCells() {
        return cells;
    }
}

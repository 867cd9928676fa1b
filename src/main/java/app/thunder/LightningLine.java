/*
 * Plays a timed strike two cells wide from a board position along its row index, reports each cell
 * it reaches to a pick listener, and can also build the sprite group for a tile type's thunder
 * icon. The constructor queues two step sequences from the origin, one toward board.viewLeft and
 * one toward board.viewLeft + board.viewSize, and each step also reports the next column while
 * that column is in view. Both sequences run in parallel, then the optional callback runs and the
 * group removes itself. expandCells returns the same cells as lists.
 */
package app.thunder;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import game.board.ClippedView;
import game.board.TextureImage;

import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;

import game.scene.Assets;

public class LightningLine extends Group {
    private Board board;
    private GameView.PickListener listener;
    private double elapsed;
    private GridPosition origin;
    private MatchList upperPath;
    private MatchList lowerPath;
    private GameView.Callback callback;

    public LightningLine(int row, int col, final Cell.TileType type, Board board, GameView.PickListener listener) {
        super();

        setTouchable(Touchable.disabled);

        this.board = board;
        this.listener = listener;

        elapsed = 0f;

        origin = new GridPosition(row, col);

        upperPath = new MatchList();
        // SequenceAction extends ParallelAction in libGDX, so addAction here appends steps that
        // run one after another rather than together.
        ParallelAction upperSeq = new SequenceAction();
        // Inclusive on both ends: origin.row 3 with viewLeft 0 walks rows 3, 2, 1, 0, which is
        // four steps of 0.08 s.
        for (int i = origin.row; i >= board.viewLeft; i--) {
            upperPath.add(new GridPosition(i, origin.col));
            final int pathX = i;
            upperSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(pathX, origin.col);
                    if (origin.col + 1 < board.viewTop + board.viewSize) {
                        listener.onPick(pathX, origin.col + 1);
                    }
                }
            }));
            upperSeq.addAction(Actions.delay(0.08f));
        }

        lowerPath = new MatchList();
        ParallelAction lowerSeq = new SequenceAction();
        // Exclusive end: viewLeft 0, viewSize 8 and origin.row 3 walk rows 3 to 7, five steps, so
        // this walk sets the 0.4 s total. Both walks start at the origin, so the origin is
        // reported twice on the first act.
        for (int i = origin.row; i < board.viewLeft + board.viewSize; i++) {
            lowerPath.add(new GridPosition(i, origin.col));
            final int pathX = i;
            lowerSeq.addAction(Actions.run(new Runnable() {
                @Override public void run() {
                    listener.onPick(pathX, origin.col);
                    if (origin.col + 1 < board.viewTop + board.viewSize) {
                        listener.onPick(pathX, origin.col + 1);
                    }
                }
            }));
            lowerSeq.addAction(Actions.delay(0.08f));
        }

        // This pick happens during construction, while the queued picks wait until the group acts.
        // As a result the origin's right neighbour reaches the listener three times.
        if (origin.col + 1 < board.viewTop + board.viewSize) {
            listener.onPick(origin.row, origin.col + 1);
        }

        // callback is read only when this step runs, so setCallback takes effect whenever it is
        // called before both walks finish.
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
     * The wrapper's right edge sits at x. Its children are the icon at 66%, a body strip in a
     * ClippedView that overlaps the icon by 5 px, and a flame. They are added in that drawing
     * order, so later ones draw on top.
     */
    public static Group buildThunderActor(Cell.TileType tileType, float x, float y, boolean showLeftHalf) {
        TextureRegion thunderTex = Assets.getMainIconPak().findRegion(tileType.toString() + "_thunder");

        Group thunderWrapper = new Group();

        Actor thunder = new TextureImage(thunderTex, thunderTex.getRegionWidth() * 0.66f, thunderTex.getRegionHeight() * 0.66f);
        thunderWrapper.setPosition(x - thunder.getWidth(), y);
        thunderWrapper.setSize(thunder.getWidth(), thunder.getHeight());
        thunderWrapper.setOrigin(thunder.getWidth(), thunder.getHeight() / 2f);
        thunderWrapper.addActor(thunder);

        TextureRegion thunderBodyTex = Assets.getMainIconPak().findRegion(tileType + "_sp_body");
        // The body is scaled to 0.7777778 and then doubled, and the mask below is half this width,
        // so exactly one half of the body fits inside it.
        Actor thunderBody = new TextureImage(thunderBodyTex, thunderBodyTex.getRegionWidth() * 0.7777778f * 2, thunderBodyTex.getRegionHeight() * 0.7777778f * 2);

        ClippedView thunderBodyMask = new ClippedView();
        thunderBodyMask.setSize(thunderBody.getWidth() / 2f, thunderBody.getHeight());
        thunderBodyMask.addActor(thunderBody);
        thunderBodyMask.setPosition(
                thunderWrapper.getWidth() - 5,
                (thunderWrapper.getHeight() - thunderBodyMask.getHeight()) / 2f
        );

        // Unless showLeftHalf, the body is moved left by half its width so the mask shows its right
        // half instead of its left.
        if (!showLeftHalf) {
            thunderBody.setPosition(-thunderBody.getWidth() / 2f, 0);
        }

        thunderWrapper.addActorAfter(thunder, thunderBodyMask);

        AnimatedEffect flame = new AnimatedEffect(Assets.getMainEffectPak().createSprites("flame"), 0.05f);
        flame.setOrigin(0, flame.getHeight() / 2f);
        flame.setScale(1.4f);
        // The flame starts 14 px before the mask's right end and is centred vertically using its
        // height before the 1.4 scale is applied.
        flame.setPosition(
                thunderBodyMask.getX() + thunderBodyMask.getWidth() - 14,
                (thunderWrapper.getHeight() - flame.getHeight()) / 2f
        );
        thunderWrapper.addActorAfter(thunderBodyMask, flame);

        return thunderWrapper;
    }

    /**
     * len is fixed at 2 before the loop, so only the two paths get a copy shifted one column
     * right. A copy is empty when origin.col + 1 is out of view.
     */
    public CellListGroup expandCells() {
        CellListGroup cells = new CellListGroup();
        cells.add(upperPath);
        cells.add(lowerPath);
        int len = cells.size();
        for (int i = 0; i < len; i++) {
            MatchList cellsAlt = new MatchList();
            MatchList list = cells.get(i);
            for (GridPosition cell : list) {
                if (cell.col + 1 < board.viewTop + board.viewSize) {
                    cellsAlt.add(new GridPosition(cell.row, cell.col + 1));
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

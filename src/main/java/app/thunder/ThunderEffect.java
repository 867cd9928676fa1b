/*
 * Builds two timed action sequences that call onPick once per cell and runs them side by side. The
 * same positions are kept for getCellGroups, and the group removes itself after the longer
 * sequence ends. createThunder separately assembles a decorative actor from a scaled thunder icon,
 * half of a body image and a looping flame.
 */
package app.thunder;

import app.game.Board;
import app.game.Cell;
import app.game.Cell.TileType;
import app.game.CellListGroup;
import app.game.GameView.PickListener;
import app.game.GridPosition;
import app.game.MatchList;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import game.board.ClippedView;
import game.board.TextureImage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.scene.Assets;

/**
 * Clears the origin's column of cells outward in both directions at once, one cell per 0.08 s: from
 * the origin down to viewLeft and from the origin up to the view's right edge.
 */
public class ThunderEffect extends Group {

    private MatchList leftCells;
    private MatchList rightCells;
    private GridPosition origin;
    private PickListener callback;
    private double elapsed;

    public ThunderEffect(int row, int col,
                         TileType type,
                         Board level, PickListener callback) {
        // Touch is disabled so hit detection skips the effect and its children.
        setTouchable(Touchable.disabled);
        this.callback = callback;
        this.elapsed = 0;
        this.origin = new GridPosition(row, col);

        // 左边
        leftCells = new MatchList();
        ParallelAction leftSeq = new SequenceAction();
        // viewLeft is inclusive: origin row 4 with viewLeft 0 picks rows 4, 3, 2, 1, 0 at 0, 0.08,
        // 0.16, 0.24 and 0.32 s, and the sequence ends at 0.4 s. An origin left of viewLeft adds
        // nothing.
        for (int i = origin.row; i >= level.viewLeft; i--) {
            leftCells.add(new GridPosition(i, origin.col));
            // A per-iteration copy, since the anonymous Runnable needs an effectively final value.
            int pickRow = i;
            leftSeq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    callback.onPick(pickRow, origin.col);
                }
            }));
            leftSeq.addAction(Actions.delay(0.08f));
        }

        // 右边
        ParallelAction rightSeq = new SequenceAction();
        rightCells = new MatchList();
        int viewRight = level.viewLeft + level.viewSize;
        // viewRight is exclusive: viewLeft 0 and viewSize 9 give rows 4 to 8 for origin row 4. The
        // origin row is in both lists, so onPick runs for it once from each side at time 0.
        for (int i = origin.row; i < viewRight; i++) {
            rightCells.add(new GridPosition(i, origin.col));
            int pickRow = i;
            rightSeq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    callback.onPick(pickRow, origin.col);
                }
            }));
            rightSeq.addAction(Actions.delay(0.08f));
        }


        addAction(Actions.sequence(
                Actions.parallel(
                        leftSeq,
                        rightSeq
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })
        ));

    }


    public static Group createThunder(TileType type, float endx, float endy, boolean isLeft) {
        if (!Cell.isMatchable(type) || type == TileType.icon_special) {
            // Types that are not matchable, and icon_special, fall back to Type1 for their texture
            // names.
            type = TileType.Type1;
        }
        TextureRegion thunderTile = Assets.getMainIconPak().findRegion(type.toString() + "_thunder");
        // thunder
        Actor thunder = new TextureImage(thunderTile, thunderTile.getRegionWidth() * 0.33f,
                thunderTile.getRegionHeight() * 0.33f );
        Group group = new Group();
        // The group's right edge lands on endx and its bottom on endy, with its origin at the
        // right middle.
        group.setPosition(endx - thunder.getWidth(), endy);
        group.setSize(thunder.getWidth(), thunder.getHeight());
        group.setOrigin(thunder.getWidth(), thunder.getHeight() / 2.0f);
        group.addActor(thunder);

        // body
        TextureRegion body = Assets.getMainIconPak().findRegion(type + "_sp_body");
        Actor bodyImage = new TextureImage(body, body.getRegionWidth() * 0.7777778f,
                body.getRegionHeight() * 0.7777778f);
        ClippedView clipGroup = new ClippedView();
        // The container is half the body's width. With isLeft false the body shifts left by half
        // its width, so its right half, not its left, lies inside the container's bounds. The
        // container starts 5 units before the group's right edge and is centred vertically.
        clipGroup.setSize(bodyImage.getWidth() / 2.0f, bodyImage.getHeight());
        clipGroup.addActor(bodyImage);
        clipGroup.setPosition(group.getWidth() - 5, (group.getHeight() - clipGroup.getHeight()) / 2.0f);
        if( !isLeft ) {
            bodyImage.setPosition(-bodyImage.getWidth() / 2.0f, 0);
        }
        // Inserted after thunder so the body draws above it.
        group.addActorAfter(thunder, clipGroup);

        // flame
        AnimatedEffect spark = new AnimatedEffect(Assets.getMainEffectPak().createSprites("flame"),
                0.05f);
        // The flame is scaled about its left middle and set 14 units inside the container's right
        // end; its LOOP animation keeps playing.
        spark.setOrigin(0, spark.getHeight() / 2.0f);
        spark.setScale(0.7f);
        spark.setPosition(clipGroup.getX() + clipGroup.getWidth() - 14,
                (group.getHeight() - spark.getHeight())  / 2.0f);
        group.addActorAfter(clipGroup, spark);

        return group;
    }

    public CellListGroup getCellGroups() {
        // Each call returns a new holder with the left list first, then the right.
        CellListGroup groups = new CellListGroup();
        groups.add(leftCells);
        groups.add(rightCells);

        return groups;
    }
}

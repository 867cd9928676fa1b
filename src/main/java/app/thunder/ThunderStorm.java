/*
 * Builds a diagonal burst from one board position: four cell lists running outward along the
 * diagonals, two rotated bolt sprites across them and a centre flash. The constructor only
 * computes the lists and places the sprites. Each act call then derives a per-diagonal index from
 * the elapsed time and reports every newly reached cell to the listener. The group removes itself
 * once all four computed indices reach their last cell. getDiagonals returns the four lists.
 */
package app.thunder;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;

import sprite.SpriteAnimation;

import game.scene.Interpolator;
import game.scene.FileUtils;

public class ThunderStorm extends Group {
    private GameView.PickListener listener;
    private double elapsed;
    /**
     * Each diagonal list is paired with the index of the last cell reported from it; index 0 is
     * the origin.
     */
    private MatchList diagonalA;
    private int diagonalAIndex;
    private MatchList diagonalB;
    private int diagonalBIndex;
    private MatchList diagonalC;
    private int diagonalCIndex;
    private MatchList diagonalD;
    private int diagonalDIndex;
    private GridPosition origin;

    public ThunderStorm(int row, int col, final Cell.TileType type, final Board board, GameView.PickListener listener) {
        super();

        setTouchable(Touchable.disabled);

        origin = new GridPosition(row, col);

        diagonalA = new MatchList();
        diagonalAIndex = 0;
        int y = row;
        int x = col;
        // do-while adds the origin before any inView check, so every list holds at least one cell.
        // The walk stops at the first step outside the view. A steps row +1, col -1; B goes the
        // opposite way; C steps row -1, col -1; D goes the opposite way.
        do {
            diagonalA.add(new GridPosition(y, x));
            y = y + 1;
            x = x - 1;
        } while (board.inView(y, x));

        diagonalB = new MatchList();
        diagonalBIndex = 0;
        y = row;
        x = col;
        do {
            diagonalB.add(new GridPosition(y, x));
            y = y - 1;
            x = x + 1;
        } while (board.inView(y, x));

        diagonalC = new MatchList();
        diagonalCIndex = 0;
        y = row;
        x = col;
        do {
            diagonalC.add(new GridPosition(y, x));
            y = y - 1;
            x = x - 1;
        } while (board.inView(y, x));

        diagonalD = new MatchList();
        diagonalDIndex = 0;
        y = row;
        x = col;
        do {
            diagonalD.add(new GridPosition(y, x));
            y = y + 1;
            x = x + 1;
        } while (board.inView(y, x));

        // Bolt spanning diagonals A and B
        GridPosition initA = diagonalA.get(diagonalA.size() - 1);
        GridPosition initB = diagonalB.get(diagonalB.size() - 1);
        // The viewLeft terms cancel, leaving the mean of the two end rows times 70, so rows map to
        // x. For example, ends (5,1) and (1,5) give x = 3 * 70 = 210.
        float boltAx = (board.viewLeft + (initA.row - board.viewLeft + initB.row - board.viewLeft) / 2f) * 70;
        // The viewTop terms cancel too, and columns map to y flipped against board.height. With
        // height 8 and end columns 1 and 5, y = (7 - 3) * 70 = 280.
        float boltAy = (board.height - 1 - ((initA.col - board.viewTop + initB.col - board.viewTop) / 2f + board.viewTop)) * 70;
        SpriteAnimation boltAB = FileUtils.createSprite("thunder_boom", "thunder_boom");
        boltAB.setAnimation("thunder-lighting");
        boltAB.setPosition(boltAx, boltAy);
        boltAB.setRotation(315);
        boltAB.start();
        addActor(boltAB);

        // Bolt spanning diagonals C and D
        GridPosition initC = diagonalC.get(diagonalC.size() - 1);
        GridPosition initD = diagonalD.get(diagonalD.size() - 1);
        // Same midpoint form as the A/B bolt, but shifted half a cell: +0.5 row and -0.5 column
        // before the flip move it 35 up in both x and y.
        float boltCx = (initC.row + (initD.row - initC.row) / 2f + 0.5f) * 70;
        float boltCy = (board.height - 1 - (initC.col + (initD.col - initC.col) / 2f - 0.5f)) * 70;
        // Built as a copy of boltAB, so it does not load the sprite again.
        SpriteAnimation boltCD = new SpriteAnimation(boltAB);
        boltCD.setAnimation("thunder-lighting");
        boltCD.setPosition(boltCx, boltCy);
        // Rotated 45, which is 90 degrees from the 315 of the A/B bolt.
        boltCD.setRotation(45);
        boltCD.start();
        addActor(boltCD);

        // Burst centered on the origin cell
        float flashX = row * 70 + 35;
        float flashY = (board.height - 1 - col) * 70 + 35;
        SpriteAnimation burst = new SpriteAnimation(boltAB);
        burst.setAnimation("thunder-center");
        burst.setPosition(flashX - 467, flashY + 27);
        burst.start();
        addActor(burst);

        this.listener = listener;
        elapsed = 0d;
    }

    @Override
    public void act(float delta) {
        // elapsed is the only clock, and each index is recomputed from it on every call rather
        // than stepped.
        elapsed = elapsed + delta;
        int indexA = 0;
        int indexB = 0;
        int indexC = 0;
        int indexD = 0;
        if (listener != null) {
            if (diagonalA.size() > 1) {
                // Math.round of Interpolator.linear applied to elapsed, 0, the list size and size
                // * 0.08, so the last argument grows by 0.08 per cell. A one-cell list skips this
                // block and leaves its index at 0.
                indexA = Math.round(
                        Interpolator.linear(
                                elapsed,
                                0,
                                diagonalA.size(),
                                diagonalA.size() * 0.08f
                        )
                );
                // Each cell after the stored index up to the new one is picked in turn, so a long
                // frame skips none. The stored index starts at 0, so the origin is never picked
                // here, and it stops at the last cell.
                while (diagonalAIndex < indexA && diagonalAIndex < diagonalA.size() - 1) {
                    diagonalAIndex++;
                    listener.onPick(diagonalA.get(diagonalAIndex).row,
                            diagonalA.get(diagonalAIndex).col);
                }
            }
            if (diagonalB.size() > 1) {
                indexB = Math.round(
                        Interpolator.linear(
                                elapsed,
                                0,
                                diagonalB.size(),
                                diagonalB.size() * 0.08f
                        )
                );
                while (diagonalBIndex < indexB && diagonalBIndex < diagonalB.size() - 1) {
                    diagonalBIndex++;
                    listener.onPick(diagonalB.get(diagonalBIndex).row,
                            diagonalB.get(diagonalBIndex).col);
                }
            }
            if (diagonalC.size() > 1) {
                indexC = Math.round(
                        Interpolator.linear(
                                elapsed,
                                0,
                                diagonalC.size(),
                                diagonalC.size() * 0.08f
                        )
                );
                while (diagonalCIndex < indexC && diagonalCIndex < diagonalC.size() - 1) {
                    diagonalCIndex++;
                    listener.onPick(diagonalC.get(diagonalCIndex).row,
                            diagonalC.get(diagonalCIndex).col);
                }
            }
            if (diagonalD.size() > 1) {
                indexD = Math.round(
                        Interpolator.linear(
                                elapsed,
                                0,
                                diagonalD.size(),
                                diagonalD.size() * 0.08f
                        )
                );
                while (diagonalDIndex < indexD && diagonalDIndex < diagonalD.size() - 1) {
                    diagonalDIndex++;
                    listener.onPick(diagonalD.get(diagonalDIndex).row,
                            diagonalD.get(diagonalDIndex).col);
                }
            }
        }
        // The test uses this frame's computed indices, not the stored ones. A skipped one-cell
        // list keeps index 0, which already meets size - 1 = 0.
        if (indexA >= diagonalA.size() - 1
                && indexB >= diagonalB.size() - 1
                && indexC >= diagonalC.size() - 1
                && indexD >= diagonalD.size() - 1) {
            remove();
        }
        // Runs after a possible remove(), so the bolt sprites still act on this final frame.
        super.act(delta);
    }

    /**
     * The lists are added in order A, B, C, D. Each begins with the origin, so the origin appears
     * four times.
     */
    public CellListGroup getDiagonals() {
        CellListGroup diagonals = new CellListGroup();
        diagonals.add(diagonalA);
        diagonals.add(diagonalB);
        diagonals.add(diagonalC);
        diagonals.add(diagonalD);
        return diagonals;
    }
}

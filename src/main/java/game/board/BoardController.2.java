package game.board;

import app.assets.Assets;
import app.audio.SoundManager;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import java.util.ArrayList;
import java.util.Hashtable;
import l6.b0_2;
import l6.o0_2;

public class BoardController extends k6.j_2 {
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private double elapsedTime;
    private BlockerView[][] jewelGrid;
    private BlockerView[][] fruitGrid;
    k6.j_2 fruitLayer;
    private k6.j_2 effectLayer;
    k6.j_2 fruitLayer2;
    private k6.j_2 animLayer;
    private boolean animating;
    private CellListGroup cellPicker = new CellListGroup();
    private MatchList pendingCells = new MatchList();
    private GameView.NodeView boardListener = null;
    private int bonusCount = 0;
    private boolean finished = false;
    private int turnCount = 0;
    private int comboCount2 = 0;
    private int[] neighborDx = {0, -1, 0, 1};
    private int[] columnOffsets = {1, 0, -1, 0};
    private Board board;
    private final SoundManager soundPlayer;
    Hashtable<String, t5.h_2> textures;
    private BoardController.BoardState state;

    enum BoardState {
        None,
        Init,
        Wait,
        PrepareWait,
        CheckBoard,
        AfterFall,
        Swap,
        Match,
        Effect,
        Fall,
        MatchFail,
        RefreshBoard,
        RefreshBoardBegin,
        RefreshBoardFinish,
        RefreshFail,
        AutoMove,
        RandomSpecial,
        Finish,
        ExcuteAfterFall,
        MoveFruitClimb,
        StopUserMove,
        Booster
    }

    // Moves every charged cell's view along its recorded path, then settles it back into the fruit layer.
    private void playMatchAnimations() {
        int columnCount = this.board.lines.size();

        for (int col = 0; col < columnCount; ++col) {
            ArrayList<GridPosition> segment = this.board.lines.get(col);
            int segmentSize = segment.size();

            for (int k = 0; k < segmentSize; ++k) {
                this.fruitGrid[segment.get(k).x][segment.get(k).y] = null;
            }
        }

        int lineCount = this.board.lines.size();
        o0_2 tween = null;

        for (int col = 0; col < lineCount; ++col) {
            ArrayList<GridPosition> segment = this.board.lines.get(col);

            // Walks each line from its last position back to its first, so cells at the end of a
            // line are handled before the ones behind them.
            for (int index = segment.size() - 1; index >= 0; --index) {
                int gx = segment.get(index).x;
                int gy = segment.get(index).y;
                Cell cell = this.board.tileAt(gx, gy);
                // Only charged cells have a recorded path in bucket; every visited cell still
                // loses its pendingMove below, charged or not.
                if (cell.charged) {
                    GridPosition first = cell.bucket.get(0);
                    k6.f_2 fruit;
                    // A mirrored cell gets a fresh view created at the target cell but placed at
                    // the bucket's first position, so it starts where the path begins; otherwise
                    // the view already standing at the path start is reused and taken out of
                    // jewelGrid.
                    if (cell.mirrored) {
                        fruit = this.createTileView(gx, gy, first.x * 70.0F, (this.board.height - 1 - first.y) * 70.0F, false);
                    } else {
                        fruit = this.getTileView(first.x, first.y, true);
                        this.jewelGrid[first.x][first.y] = null;
                    }

                    if (fruit instanceof BlockerView) {
                        this.fruitLayer2.K0(fruit);
                        final k6.f_2 captured = fruit;
                        o0_2 sequence = b0_2.B();
                        float offsetX;
                        float offsetY;
                        if (cell.mirrored) {
                            // A new view starts fully transparent, waits spawnDelay, then fades to
                            // full alpha over 0.0425 s. That fade is held in tween so the first
                            // move step can be appended to it.
                            sequence.h(b0_2.b(0.0F));
                            sequence.h(b0_2.e(cell.spawnDelay));
                            tween = b0_2.m(b0_2.c(1.0F, 0.0425F));
                        } else if (((GridPosition) cell.bucket.get(0)).portal != null && ((GridPosition) cell.bucket.get(0)).portal.isDeparture) {
                            offsetX = ((GridPosition) cell.bucket.get(0)).portal.offsetX;
                            offsetY = ((GridPosition) cell.bucket.get(0)).portal.offsetY;
                            tween = b0_2.n(b0_2.C(b0_2.c(0.0F, 0.0425F)), b0_2.k((((GridPosition) cell.bucket.get(0)).x + offsetX) * 70.0F, (this.board.height - 1 - (((GridPosition) cell.bucket.get(0)).y + offsetY)) * 70.0F, 0.0425F));
                            sequence.h(tween);
                        }

                        int bucketSize = cell.bucket.size();

                        for (int i = 1; i < bucketSize; ++i) {
                            // On an arrival portal the view jumps to the offset position with no
                            // time spent, then fades in while sliding onto the cell in 0.0425 s.
                            if (((GridPosition) cell.bucket.get(i)).portal != null && ((GridPosition) cell.bucket.get(i)).portal.isArrival) {
                                offsetX = ((GridPosition) cell.bucket.get(i)).portal.offsetX;
                                offsetY = ((GridPosition) cell.bucket.get(i)).portal.offsetY;
                                sequence.h(b0_2.j((((GridPosition) cell.bucket.get(i)).x + offsetX) * 70.0F, (this.board.height - 1 - (((GridPosition) cell.bucket.get(i)).y + offsetY)) * 70.0F));
                                tween = b0_2.n(b0_2.c(1.0F, 0.0425F), b0_2.k(((GridPosition) cell.bucket.get(i)).x * 70.0F, (this.board.height - 1 - ((GridPosition) cell.bucket.get(i)).y) * 70.0F, 0.0425F));
                                sequence.h(tween);
                            } else {
                                // Step time is 0.085 s per cell crossed along a straight row or
                                // column. For example, a fall of 3 rows takes 0.255 s; a diagonal
                                // step stays at 0.085 s.
                                float delay = 0.085F;
                                int delta;
                                if (((GridPosition) cell.bucket.get(i)).x == ((GridPosition) cell.bucket.get(i - 1)).x) {
                                    delta = Math.abs(((GridPosition) cell.bucket.get(i)).y - ((GridPosition) cell.bucket.get(i - 1)).y);
                                    delay = 0.085F * delta;
                                } else if (((GridPosition) cell.bucket.get(i)).y == ((GridPosition) cell.bucket.get(i - 1)).y) {
                                    delta = Math.abs(((GridPosition) cell.bucket.get(i)).x - ((GridPosition) cell.bucket.get(i - 1)).x);
                                    delay = 0.085F * delta;
                                }

                                // For a spawned view, the first move joins the fade-in tween so
                                // the fade and the move play together.
                                if (i == 1 && cell.mirrored) {
                                    tween.h(b0_2.k(((GridPosition) cell.bucket.get(i)).x * 70.0F, (this.board.height - 1 - ((GridPosition) cell.bucket.get(i)).y) * 70.0F, delay));
                                    sequence.h(tween);
                                } else {
                                    sequence.h(b0_2.k(((GridPosition) cell.bucket.get(i)).x * 70.0F, (this.board.height - 1 - ((GridPosition) cell.bucket.get(i)).y) * 70.0F, delay));
                                    // A departure portal in the middle of the path fades the view
                                    // out again; on the last position the view just stops there.
                                    if (((GridPosition) cell.bucket.get(i)).portal != null && ((GridPosition) cell.bucket.get(i)).portal.isDeparture && i < cell.bucket.size() - 1) {
                                        offsetX = ((GridPosition) cell.bucket.get(i)).portal.offsetX;
                                        offsetY = ((GridPosition) cell.bucket.get(i)).portal.offsetY;
                                        tween = b0_2.n(b0_2.C(b0_2.c(0.0F, 0.0425F)), b0_2.k((((GridPosition) cell.bucket.get(i)).x + offsetX) * 70.0F, (this.board.height - 1 - (((GridPosition) cell.bucket.get(i)).y + offsetY)) * 70.0F, 0.0425F));
                                        sequence.h(tween);
                                    }
                                }
                            }
                        }

                        // The landing squash is chosen by the last two path positions. It reads
                        // bucket.size() - 2, so every charged bucket here is assumed to hold at
                        // least two positions.
                        MatchList bucket = cell.bucket;
                        int lastX = ((GridPosition) bucket.get(bucket.size() - 1)).x;
                        MatchList bucket2 = cell.bucket;
                        // Same column as the previous step means a vertical landing: squash 1.3
                        // wide by 0.75 tall. Any other last step uses the swapped proportions.
                        if (lastX == ((GridPosition) bucket2.get(bucket2.size() - 2)).x) {
                            sequence.h(b0_2.n(b0_2.D(b0_2.i(0.0F, 3.0F, 0.03F, h6.f_2.z), b0_2.i(0.0F, -3.0F, 0.03F, h6.f_2.y)), b0_2.E(b0_2.z(1.3F, 0.75F, 0.1F), b0_2.z(0.9F, 1.1F, 0.05F), b0_2.z(1.0F, 1.0F, 0.05F))));
                        } else {
                            sequence.h(b0_2.n(b0_2.D(b0_2.i(0.0F, 3.0F, 0.03F, h6.f_2.z), b0_2.i(0.0F, -3.0F, 0.03F, h6.f_2.y)), b0_2.E(b0_2.z(0.75F, 1.3F, 0.08F), b0_2.z(1.1F, 0.9F, 0.05F), b0_2.z(1.0F, 1.0F, 0.05F))));
                        }

                        // The view is recorded at the path end at once, before the animation
                        // plays, so the final loop can copy it into jewelGrid.
                        BlockerView[][] grid = this.fruitGrid;
                        MatchList bucket3 = cell.bucket;
                        BlockerView[] column = grid[((GridPosition) bucket3.get(bucket3.size() - 1)).x];
                        MatchList bucket4 = cell.bucket;
                        column[((GridPosition) bucket4.get(bucket4.size() - 1)).y] = (BlockerView) fruit;
                        // Once its moves finish, the view goes back from fruitLayer2 into
                        // fruitLayer.
                        sequence.h(b0_2.v(new Runnable() {
                            @Override
                            public void run() {
                                BoardController.this.fruitLayer.K0(captured);
                            }
                        }));
                        fruit.j(sequence);
                    }

                    // Resets the spawn data so the next fall starts with an empty path.
                    cell.mirrored = false;
                    cell.spawnDelay = 0.0F;
                    cell.bucket.clear();
                }

                cell.pendingMove = null;
            }
        }

        // Runs only after every path has been queued. fruitGrid was cleared at the start for every
        // line cell, so the only cells still filled here are path ends.
        int lineCount2 = this.board.lines.size();

        for (int col = 0; col < lineCount2; ++col) {
            ArrayList<GridPosition> segment = this.board.lines.get(col);
            int segmentSize = segment.size();

            for (int k = 0; k < segmentSize; ++k) {
                int gx = segment.get(k).x;
                int gy = segment.get(k).y;
                BlockerView view = this.fruitGrid[gx][gy];
                if (view != null) {
                    this.jewelGrid[gx][gy] = view;
                }
            }
        }

    }

    /**
     * Unfreezes every frozen cell in the visible square and removes its jewel. Returns true if at
     * least one cell was changed.
     */
    private boolean resolvePendingBlocks() {
        Board gameBoard = this.board;
        // Both loops use viewSize, so the visible area is a square of viewSize by viewSize cells
        // starting at viewLeft and viewTop.
        int x = gameBoard.viewLeft;
        int xEnd = gameBoard.viewSize + x;
        boolean changed = false;

        for (; x < xEnd; x++) {
            Board gameBoard2 = this.board;
            int y = gameBoard2.viewTop;
            int yEnd = y + gameBoard2.viewSize;

            for (; y < yEnd; y++) {
                Cell cell = this.board.tileAt(x, y);
                if (cell.frozen) {
                    cell.frozen = false;
                    this.removeJewelAt(x, y, false, true, 0, true, true);
                    changed = true;
                }
            }
        }

        return changed;
    }

    // Keeps draw order by inserting the view next to the nearest blocked neighbour in the same column.
    private void linkFruitToGroup(k6.f_2 fruit, GridPosition cell) {
        // Set back to 0 when no blocked neighbour above can take the view, which then sends the
        // search downward.
        int linked = 1;

        int rowAbove = cell.y + 1;

        while (true) {
            Board gameBoard = this.board;
            // Searching upward ends at the top row of the view. Note that y grows upward here,
            // since screen y is height - 1 - y.
            if (rowAbove >= gameBoard.viewTop + gameBoard.viewSize) {
                linked = 0;
                break;
            }

            if (gameBoard.tileAt(cell.x, rowAbove).isBlocked()) {
                k6.f_2 neighbor = this.getTileView(cell.x, rowAbove, true);
                // Only a neighbour whose parent is fruitLayer can anchor the insert; views still
                // animating in fruitLayer2 are skipped.
                if (neighbor != null && neighbor.C().equals(this.fruitLayer)) {
                    this.fruitLayer.L0(neighbor, fruit);
                    break;
                }
            }

            ++rowAbove;
        }

        if (linked == 0) {
            for (int rowBelow = cell.y - 1; rowBelow >= this.board.viewTop; --rowBelow) {
                if (this.board.tileAt(cell.x, rowBelow).isBlocked()) {
                    k6.f_2 neighbor = this.getTileView(cell.x, rowBelow, true);
                    if (neighbor != null && neighbor.C().equals(this.fruitLayer)) {
                        this.fruitLayer.N0(neighbor, fruit);
                        linked = 1;
                        break;
                    }
                }
            }
        }

        // With no anchor either way, the view goes in at index 0, at the bottom of fruitLayer's
        // draw order.
        if (linked == 0) {
            this.fruitLayer.M0(0, fruit);
        }

    }

    /**
     * Returns the lower-left corner of a 2x2 block that covers both selected cells. It is moved
     * one step left or down when it would sit on the last column or row. For example, with
     * viewLeft 0 and viewSize 9, x = 8 becomes 7.
     */
    private GridPosition pickPivotCell() {
        GridPosition first = this.selectedCell;
        int x = first.x;
        GridPosition second = this.secondCell;
        int x2 = second.x;
        if (x2 < x) {
            x = x2;
        }

        Board gameBoard = this.board;
        int viewLeft = gameBoard.viewLeft;
        int viewSize = gameBoard.viewSize;
        if (x == viewLeft + viewSize - 1) {
            --x;
        }

        int y = first.y;
        int y2 = second.y;
        if (y2 < y) {
            y = y2;
        }

        int pivotY;
        if (y == gameBoard.viewTop + viewSize - 1) {
            pivotY = y - 1;
        } else {
            pivotY = y;
        }

        return new GridPosition(x, pivotY);
    }

    /**
     * Runs at most once per turnCount reset and only while the level has toxic specials. It turns
     * one plain neighbour of a toxic blocker into a toxic blocker.
     */
    private boolean tryToxicBlockerSpecial() {
        if (this.turnCount != 0 || this.board.levelState.toxicBlockerSpecialCount <= 0) {
            return false;
        } else {
            int y = this.board.viewTop;
            int yEnd = this.board.viewSize + y;
            GridPosition neighborPos = null;
            int found = 0;
            GridPosition blockerPos = null;

            for (; y < yEnd && found == 0; y++) {
                int x = this.board.viewLeft;
                int xEnd = this.board.viewSize + x;

                for (; x < xEnd && found == 0; x++) {
                    if (this.board.tileAt(x, y).isType(Cell.TileType.ToxicBlockerSpecial)) {
                        // neighborDx and columnOffsets are paired by index to give the four
                        // orthogonal directions: up, left, down, right.
                        for (int d = 0; d < 4; d++) {
                            int nx = this.neighborDx[d] + x;
                            int ny = this.columnOffsets[d] + y;
                            if (this.board.inView(nx, ny)) {
                                Cell candidate = this.board.tileAt(nx, ny);
                                // A candidate is either an empty cell, or a basic single-stack
                                // tile that is not an icon special and not active. The && terms
                                // bind before ||, so any empty cell qualifies on its own.
                                if (Cell.isBasicType(candidate.getType()) && !candidate.isType(Cell.TileType.icon_special) && candidate.stackCount == 1 && !candidate.active || candidate.isEmpty()) {
                                    blockerPos = new GridPosition(x, y);
                                    // The scan stops only on a 1-in-3 roll. Otherwise it keeps
                                    // going, and blockerPos ends at the last toxic blocker that
                                    // had a valid neighbour.
                                    if (h6.g_2.n(1, 3) == 1) {
                                        found = 1;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (blockerPos != null) {
                for (int d = 0; d < 4; d++) {
                    int nx = blockerPos.x + this.neighborDx[d];
                    int ny = blockerPos.y + this.columnOffsets[d];
                    if (this.board.inView(nx, ny)) {
                        Cell candidate = this.board.tileAt(nx, ny);
                        if (Cell.isBasicType(candidate.getType()) && !candidate.isType(Cell.TileType.icon_special) && candidate.stackCount == 1 && !candidate.active || candidate.isEmpty()) {
                            neighborPos = new GridPosition(nx, ny);
                            // Same 1-in-3 roll: stop at this neighbour, or keep the last valid one
                            // in direction order.
                            if (h6.g_2.n(1, 3) == 1) {
                                break;
                            }
                        }
                    }
                }

                if (neighborPos != null) {
                    final Cell cell = this.board.tileAt(neighborPos.x, neighborPos.y);
                    final k6.f_2 fruit = this.getTileView(neighborPos.x, neighborPos.y, true);
                    if (fruit != null) {
                        final Cell.TileType type = cell.getType();
                        final GridPosition targetPos = neighborPos;
                        ((BlockerView) fruit).findByTag("ICON_TAG").j(b0_2.F(b0_2.q(3, b0_2.D(b0_2.z(1.3F, 0.7F, 0.13F), b0_2.z(0.7F, 1.3F, 0.13F))), b0_2.v(new Runnable() {
                            @Override
                            public void run() {
                                AnimatedActor effect = new AnimatedActor(BoardController.this.textures.get(String.valueOf(type) + "_dis"));
                                effect.q0((targetPos.x + 0.5F) * 70.0F, (BoardController.this.board.height - 1 - targetPos.y + 0.5F) * 70.0F);
                                BoardController.this.effectLayer.K0(effect);
                                effect.play();
                            }
                        }), b0_2.e(0.15F), b0_2.v(new Runnable() {
                            @Override
                            public void run() {
                                ((BlockerView) fruit).probeIcon();
                                BoardController.this.soundPlayer.playSound(SoundManager.SoundEffect.ToxicStretch);
                                ((BlockerView) fruit).updateIcon(cell);
                            }
                        })));
                    }

                    // A coin on the taken cell is collected before the cell changes type.
                    if (cell.cleared && this.boardListener != null) {
                        this.soundPlayer.playSound(SoundManager.SoundEffect.GetCoin);
                        this.boardListener.accept(this.getTileView(neighborPos.x, neighborPos.y, true));
                        cell.cleared = false;
                        if (this.board.levelState.coinCount > 0 && this.board.isBoardIdle(true) && this.boardListener != null) {
                            this.boardListener.clearChildren();
                        }
                    }

                    // The cell is changed at once, while its view only updates when the stretch
                    // animation ends.
                    cell.init(Cell.TileType.ToxicBlockerSpecial);
                    this.board.markDirty();
                    // With no view at the cell, such as an empty cell, a fresh view is created and
                    // recorded so the grid stays filled.
                    if (fruit == null) {
                        int fx = neighborPos.x;
                        int fy = neighborPos.y;
                        BlockerView created = this.createTileView(fx, fy, (float) (fx * 70), (float) ((this.board.height - 1 - fy) * 70), false);
                        this.jewelGrid[neighborPos.x][neighborPos.y] = created;
                        this.fruitLayer.K0(created);
                    }

                    if (this.boardListener != null) {
                        this.boardListener.update();
                    }

                    // Marks this turn as used, so the spread happens at most once until turnCount
                    // is reset elsewhere.
                    this.turnCount = 1;
                    // If the change leaves no possible match, the board is sent to refresh and
                    // true is returned, so the caller hands control to that state.
                    if (this.board.findAllMatches().isEmpty()) {
                        this.state = BoardController.BoardState.RefreshBoard;
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Runs at most once per comboCount2 reset. It freezes one basic, inactive tile on the ring
     * around a skeleton.
     */
    private boolean trySkeletonThrow() {
        if (this.comboCount2 != 0 || this.board.levelState.skeletonCount <= 0) {
            return false;
        } else {
            int y = this.board.viewTop;
            int yEnd = this.board.viewSize + y;
            GridPosition neighborPos = null;
            GridPosition skeletonPos = null;
            int found = 0;

            for (; y < yEnd && found == 0; y++) {
                int x = this.board.viewLeft;
                int xEnd = this.board.viewSize + x;

                for (; x < xEnd && found == 0; x++) {
                    if (this.board.tileAt(x, y).isType(Cell.TileType.Skeleton)) {
                        // The skeleton covers a 2x2 area from x..x+1 and y-1..y. This dx/dy range
                        // scans the 4x4 square around it.
                        for (int dx = -1; dx <= 2; dx++) {
                            for (int dy = -2; dy <= 1; dy++) {
                                // Only the ring of cells around the skeleton's area.
                                if (dx == -1 || dx == 2 || dy == -2 || dy == 1) {
                                    int nx = x + dx;
                                    int ny = y + dy;
                                    if (this.board.inView(nx, ny)) {
                                        Cell candidate = this.board.tileAt(nx, ny);
                                        if (Cell.isBasicType(candidate.getType()) && !candidate.active) {
                                            neighborPos = new GridPosition(nx, ny);
                                            skeletonPos = new GridPosition(x, y);
                                            // The scan stops only on a 1-in-9 roll; otherwise the
                                            // last valid pick found is kept.
                                            if (h6.g_2.n(1, 9) == 1) {
                                                found = 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (neighborPos != null) {
                final Cell target = this.board.tileAt(neighborPos.x, neighborPos.y);
                // The target is frozen in the model right away; the ice graphic is applied when
                // the thrown gem lands.
                target.active = true;
                target.columnLevel = 1;
                final k6.f_2 fruit = this.getTileView(skeletonPos.x, skeletonPos.y, true);
                if (fruit != null) {
                    ((SkeletonIcon) ((BlockerView) fruit).findByTag("ICON_TAG")).playThrow();
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowIce);
                    final Gem gem = new Gem(Assets.getInstance().getRegion("magic_point"));
                    gem.o0(1);
                    // The gem starts at the skeleton's top-right corner, 20 px higher. It lands
                    // centred on the target, 35 px being half of a 70 px cell.
                    gem.q0((float) (skeletonPos.x * 70 + 70) - gem.J() / 2.0F, (float) ((this.board.height - 1 - skeletonPos.y) * 70 + 70) + 20.0F - gem.y() / 2.0F);
                    float targetX = (float) (neighborPos.x * 70) + 35.0F - gem.J() / 2.0F;
                    float targetY = (float) ((this.board.height - 1 - neighborPos.y) * 70) + 35.0F - gem.y() / 2.0F;
                    final GridPosition targetPos = neighborPos;
                    gem.j(b0_2.E(b0_2.n(b0_2.q(5, b0_2.D(b0_2.z(0.9F, 0.9F, 0.05F), b0_2.z(1.0F, 1.0F, 0.05F))), b0_2.D(b0_2.e(0.2F), b0_2.k(targetX, targetY, 0.3F))), b0_2.c(0.3F, 0.15F), b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            gem.b0();
                            k6.f_2 skeletonTarget = BoardController.this.getTileView(targetPos.x, targetPos.y, true);
                            if (skeletonTarget != null) {
                                // The target view is taken out of fruitLayer and put back next to
                                // a blocked neighbour, so the iced tile keeps column draw order.
                                BoardController.this.fruitLayer.a1(skeletonTarget);
                                BoardController.this.linkFruitToGroup(skeletonTarget, targetPos);
                                BlockerView blocker = (BlockerView) skeletonTarget;
                                blocker.probeIcon();
                                blocker.updateIce(target);
                            }

                        }
                    })));
                    this.fruitLayer2.K0(gem);
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowVoice);
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowIce);
                }

                this.board.markDirty();
                this.comboCount2 = 1;
                if (this.board.findAllMatches().isEmpty()) {
                    this.state = BoardController.BoardState.RefreshBoard;
                    return true;
                }
            }

            return false;
        }
    }

}

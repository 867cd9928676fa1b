package game.board;

import java.util.ArrayList;
import java.util.Hashtable;

import actions.Actions;
import actions.Tween;
import anim.Animation;
import app.audio.SoundManager;
import common.Assets;
import common.FileUtils;
import common.GameConfig;
import core.AppContainer;
import app.game.Board;
import app.game.Cell;
import app.game.Cell.BonusKind;
import app.game.Cell.TileType;
import app.game.CellListGroup;
import app.game.GameView.NodeView;
import app.game.GridPosition;
import app.game.MatchList;
import scene.Group;
import scene.View;
import util.Interpolation;
import util.RandomUtil;

/**
 * Board view and turn logic: owns one sprite per cell in jewelGrid, indexed [x][y], and keeps it
 * in step with the Board model whenever a cell is reset, swapped or emptied.
 */
public class BoardController extends Group {
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    Group fruitLayer;
    private Group effectLayer;
    Group fruitLayer2;
    private CellListGroup cellPicker = new CellListGroup();
    private double fallSpeed = 3.0d;
    private MatchList pendingCells = new MatchList();
    private NodeView boardListener = null;
    private int boostLevel = 1;
    private double boostTimer = 0.0;
    private double boostTick = 0.0;
    private Board board;
    private final SoundManager soundPlayer;
    private double idleTime;
    Hashtable<String, Animation> textures;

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
    private BoardState state;

    private void drawBoard() {
        int regionCount = board.lines.size();
        // Only cells listed in board.lines get a background, so cells outside every line stay
        // undrawn even inside the width and height.
        for (int regionIdx = 0; regionIdx < regionCount; regionIdx++) {
            ArrayList<GridPosition> aisle = board.lines.get(regionIdx);
            int aisleSize = aisle.size();
            for (int aisleIdx = 0; aisleIdx < aisleSize; aisleIdx++) {
                int posX = aisle.get(aisleIdx).x;
                int posY = aisle.get(aisleIdx).y;
                // Every cell is a 70-unit square; the same 70 scale and the same flipped row
                // formula are used for all placement in this class.
                float drawX = (posX * 70) + 0;
                // Model rows grow upward while screen y grows downward, so row y is drawn at
                // (height - 1 - y) * 70; with height 9, row 0 lands at 560 and row 8 at 0.
                float drawY = ((board.height - 1 - posY) * 70) + 0;
                if (isValidCell(posX, posY)) {
                    View cell;
                    // Alternate cell color pattern
                    if ((posX % 2 == 0 && posY % 2 == 0) || (posX % 2 == 1 && posY % 2 == 1)) {
                        if (board.tileAt(posX, posY).isOpenHole()) {
                            cell = new ImageActor(Assets.getInstance().getTexture("cell_hole"));
                        } else {
                            cell = new ImageActor(Assets.getInstance().getTexture("cell_white"));
                        }
                    } else {
                        if (board.tileAt(posX, posY).isOpenHole()) {
                            cell = new ImageActor(Assets.getInstance().getTexture("cell_hole"));
                        } else {
                            cell = new ImageActor(Assets.getInstance().getTexture("cell_black"));
                        }
                    }
                    cell.setPosition(drawX, drawY);
                    cell.setSize(70, 70);
                    // A hole whose previous cell in the same line sits on another row means the
                    // line turned vertically here, so the hole art is rotated 90 degrees and
                    // lifted a layer. The first cell of a line (aisleIdx 0) has no predecessor and
                    // is never rotated.
                    if (board.tileAt(posX, posY).isOpenHole() && aisleIdx > 0) {
                        if (aisle.get(aisleIdx - 1).y != posY) {
                            cell.setLayer(1);
                            cell.setRotation(90f);
                        }
                    }
                    addActor(cell);
                }
            }
        }

        // Draw board border
        for (int gx = -1; gx <= board.width; gx++) {
            for (int gy = -1; gy <= board.height; gy++) {
                float px = (gx * 70) + 0;
                float py = ((board.height - 1 - gy) * 70) + 0;
                // Frame pieces are only considered for positions without a valid cell; each piece
                // depends on which of the eight neighbours are valid.
                if (!isValidCell(gx, gy)) {
                    boolean adjUL = isValidCell(gx - 1, gy - 1);
                    boolean adjUC = isValidCell(gx, gy - 1);
                    boolean adjUR = isValidCell(gx + 1, gy - 1);
                    boolean adjCR = isValidCell(gx + 1, gy);
                    boolean adjDR = isValidCell(gx + 1, gy + 1);
                    boolean adjDC = isValidCell(gx, gy + 1);
                    boolean adjDL = isValidCell(gx - 1, gy + 1);
                    boolean adjCL = isValidCell(gx - 1, gy);
                    // Outer corners: a diagonal neighbour is valid while the two sides next to it
                    // are not, so only that corner of the frame is visible.
                    if (!adjCL && adjUL && !adjUC) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("border_corner3"));
                        corner.setPosition(px - 35, py + 70 - 0);
                    }
                    if (!adjUC && adjUR && !adjCR) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("border_corner4"));
                        corner.setPosition(px + 70 - 0, py + 70 - 0);
                    }
                    if (!adjCR && adjDR && !adjDC) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("border_corner1"));
                        corner.setPosition(px - 0 + 70, py - 35);
                    }
                    if (!adjDC && adjDL && !adjCL) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("border_corner2"));
                        corner.setPosition(px - 35, py - 35);
                    }
                    // Inner corners: when two adjacent sides are both valid, one corner piece
                    // replaces the two straight wall pieces that would otherwise overlap.
                    if (adjCL && adjUC) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("corner3"));
                        corner.setPosition(px - 0, py + 35 + 0);
                    } else {
                        if (adjUL && adjUC) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_bottom2"));
                            wall.setPosition(px, py + 70 - 0);
                        }
                        if (adjCL && adjUL) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_right2"));
                            wall.setPosition(px - 0, py + 35);
                        }
                    }
                    if (adjUC && adjCR) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("corner4"));
                        corner.setPosition(px + 35 + 0, py + 35 + 0);
                    } else {
                        if (adjUC && adjUR) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_bottom2"));
                            wall.setPosition(px + 35, py + 70 - 0);
                        }
                        if (adjUR && adjCR) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_left2"));
                            wall.setPosition(px + 70 - 0, py + 35);
                        }
                    }
                    if (adjCR && adjDC) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("corner1"));
                        corner.setPosition(px + 35 + 0, py - 0);
                    } else {
                        if (adjCR && adjDR) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_left2"));
                            wall.setPosition(px + 70 - 0, py);
                        }
                        if (adjDR && adjDC) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_top2"));
                            wall.setPosition(px + 35, py - 0);
                        }
                    }
                    if (adjDC && adjCL) {
                        ImageActor corner = new ImageActor(Assets.getInstance().getTexture("corner2"));
                        corner.setPosition(px - 0, py - 0);
                    } else {
                        if (adjDC && adjDL) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_top2"));
                            wall.setPosition(px, py - 0);
                        }
                        if (adjDL && adjCL) {
                            ImageActor wall = new ImageActor(Assets.getInstance().getTexture("border_right2"));
                            wall.setPosition(px - 0, py);
                        }
                    }
                }
            }
        }
    }

    /**
     * Frees a pinned Stretch bonus cell and redraws it; non-Stretch or unpinned cells are left
     * untouched.
     */
    private void releaseStretch(int posX, int posY) {
        Cell tileInfo = board.tileAt(posX, posY);
        if (tileInfo.bonus == BonusKind.Stretch && tileInfo.pinned) {
            tileInfo.pinned = false;
            updateTileSprite(posX, posY);
            if (boardListener != null) {
                soundPlayer.playSound(SoundManager.SoundEffect.StretchGoldCell);
                boardListener.reset();
            }
            // Once the board reports idle after the release, the listener's children are cleared.
            if (board.isBoardIdle(true)) {
                if (boardListener != null) {
                    boardListener.clearChildren();
                }
            }
        }
    }

    // Slides the matched pieces into the source cell, which then turns into the special piece
    private void createSpecialFrom(MatchList cells, int src) {
        soundPlayer.playSound(SoundManager.SoundEffect.MakeSpecial);
        GridPosition source = cells.get(src);
        Cell tileA = board.tileAt(source.x, source.y);
        int maxDelay = 0;
        for (int i = 0; i < cells.size(); i++) {
            if (i != src) {
                GridPosition c = cells.get(i);
                Cell tile = board.tileAt(c.x, c.y);
                BlockerView jewel = new BlockerView(tile, false);
                jewel.setPosition(c.x * 70, (board.height - 1 - c.y) * 70);
                fruitLayer2.addActor(jewel);
                float x;
                float y;
                int delay;
                // Matched cells share a row or a column with the source, so each piece moves along
                // one axis. Travel is the signed cell distance times 70, with y negated because
                // screen y is flipped; a piece two columns left of the source moves +140 in x.
                if (c.x != source.x) {
                    delay = source.x - c.x;
                    x = (delay * 70);
                    y = 0.0F;
                    // The delay is the absolute cell distance, so farther pieces take longer: 0.15
                    // s per cell.
                    delay = Math.abs(source.x - c.x);
                } else {
                    delay = source.y - c.y;
                    x = 0.0F;
                    y = -(delay * 70);
                    delay = Math.abs(source.y - c.y);
                }

                // maxDelay tracks the farthest piece so the source's own hit animation can wait
                // for the slowest arrival.
                if (maxDelay < delay) {
                    maxDelay = delay;
                }

                Tween move = Actions.moveBy(x, y, 0.15F * delay, Interpolation.LINEAR);
                jewel.addAction(
                        Actions.then(move,
                                 Actions.sequence(Actions.delay((delay - 1) * 0.15F), Actions.scaleTo(0.0F, 0.15F),
                                         Actions.runAction(new Runnable() {
                            public void run() {
                                jewel.remove();
                            }
                        }))));
            }
        }

        View toJewel = this.getTileView(source.x, source.y, true);
        if (toJewel != null) {
            BlockerView jewel = (BlockerView)toJewel;
            fruitLayer2.addActor(jewel);
            final Cell tile = board.tileAt(source.x, source.y);
            // The merging flag marks the source cell while its view plays the hit animation on
            // fruitLayer2.
            tile.merging = true;
            final BlockerView jewel1 = jewel;
            final GridPosition c1 = source;
            final BoardController boardCtrl1 = this;

            // Starts at 0.08 s per cell of the longest distance, shorter than the 0.15 s travel
            // time, so the hit begins before the farthest piece arrives.
            jewel.addAction(Actions.sequence(Actions.delay(0.08F * maxDelay),
                Actions.runAction(new HitAnimTask(boardCtrl1, jewel1, tile, c1))));
        }

        for (int i = 0; i < cells.size(); i++) {
            // Every matched cell is removed, including the source; the last argument is false only
            // for the source, which is the one cell treated differently.
            removeJewelAt(cells.get(i).x, cells.get(i).y, false, true, 0, false, i != src);
        }
    }

    /**
     * Triggers the effect of the special piece at the given cell; effects not listed here do
     * nothing.
     */
    private void activateSpecial(int posX, int posY) {
        Cell tileA = board.tileAt(posX, posY);
        switch (tileA.effect) {
            case ThunderH:
                TileType tileTypeA = TileType.sqEmpty;
                if (!board.tileAt(posX, posY).isEmpty()) {
                    tileTypeA = board.tileAt(posX, posY).getType();
                }

                spawnHorizontalBlast(posX, posY, board.tileAt(posX, posY).getType());
                break;
            case ThunderV:
                spawnVerticalBlast(posX, posY, board.tileAt(posX, posY).getType());
                break;
            case Special:
                soundPlayer.playSound(SoundManager.SoundEffect.ColorPop);
                MatchList cellsToRemove = new MatchList();
                int s = board.startCol;

                // Scans the square window of board.size cells from startCol and startRow. In this
                // loop s is the column and x the row, despite the names.
                for (int e = s + board.size; s < e; s++) {
                    int x = board.startRow;

                    for (int ex = x + board.size; x < ex; x++) {
                        if (board.tileAt(s, x).isSameType(tileA) &&
                                !this.cellPicker.contains(new GridPosition(s, x))) {
                            cellsToRemove.add(new GridPosition(s, x));
                        }
                    }
                }

                removeCells(new GridPosition(posX, posY), 1, cellsToRemove);
                break;
            case Boom:
                detonateRocket(new GridPosition(posX, posY));
                break;
            case Coin:
                int height = board.height;
                break;
            case Power:
                // A Power pickup while the boost is already active adds to the remaining time;
                // otherwise it starts a fresh period. Either way the tick restarts and the level
                // becomes 2.
                if (this.boostLevel > 1) {
                    this.boostTimer += GameConfig.powerTime;
                } else {
                    this.boostTimer = GameConfig.powerTime;
                }

                this.boostTick = 0.0;
                this.boostLevel = 2;
                break;
            case Time:
                float tileX = posX * 70;
                float tileY = (board.height - 1 - posY) * 70;
                if (boardListener != null) {
                    this.boardListener.setColor(tileX, tileY, 5.0F);
                }
        }

    }

    // Collects a coin or power item that has reached the last cell of a line
    private boolean collectCoin() {
        // Levels with neither a coin nor a power target have nothing to collect, so the scan is
        // skipped.
        if (board.levelState.coinTarget == 0 && board.levelState.powerTarget == 0) {
            return false;
        }
        int totalLines = board.lines.size();
        for (int i = 0; i < totalLines; i++) {
            ArrayList<GridPosition> aisle = board.lines.get(i);
            // Only the last cell of each line is checked, so an item is collected when it reaches
            // the end of its line. Every line must hold at least one cell.
            int posX = aisle.get(aisle.size() - 1).x;
            int posY = aisle.get(aisle.size() - 1).y;
            if (board.tileAt(posX, posY).isCollectable()) {
                if (boardListener != null) {
                    TileType itemType = board.tileAt(posX, posY).getType();
                    board.resetCell(posX, posY);
                    View tileSpr = getTileView(posX, posY, true);
                    if (tileSpr != null) {
                        if (itemType == TileType.Power) {
                            boardListener.collectPower(tileSpr);
                        } else {
                            boardListener.collectCoin(tileSpr);
                        }
                        soundPlayer.playSound(SoundManager.SoundEffect.GetCoin);
                    }
                    jewelGrid[posX][posY] = null;
                    if (board.isBoardIdle(true)) {
                        if (boardListener != null) {
                            boardListener.clearChildren();
                        }
                    }
                }
                // Returns after the first collectable found, so at most one item is collected per
                // call. It returns true even when no listener is set and the cell is left in
                // place.
                return true;
            }
        }
        return false;
    }

    private void showHint() {
        // Hints are only shown while input is unlocked and the board is waiting for a move; any
        // other time resets the idle timer instead.
        if (!AppContainer.input.isLocked() && this.state == BoardController.BoardState.Wait) {
            MatchList matches = board.findMatches(false);
            if (!matches.isEmpty()) {
                this.pendingCells = matches;
                // At most the first two cells of the suggested match are pulsed.
                for (int j = 0; j < this.pendingCells.size() && j <= 1; ++j) {
                    View con = this.getTileView(this.pendingCells.get(j).x, this.pendingCells.get(j).y, true);
                    if (con instanceof BlockerView) {
                        con.addAction(FileUtils.pulse(0.4F, 3));
                    }
                }
            }
        } else {
            this.idleTime = 0.0D;
        }

    }

    private void breakFlipBlocker(int x, int y) {
        Cell blockerInfo = board.tileAt(x, y);
        // Only even phases react to a hit; odd phases are left unchanged.
        if (blockerInfo.phase % 2 == 0) {
            View veil = getTileView(x, y, true);
            if (boardListener != null) {
                soundPlayer.playSound(SoundManager.SoundEffect.KillMummy);
                FlipMummy mummyAvatar = (FlipMummy) ((BlockerView) veil).findChildByTag("ICON_TAG");
                boardListener.pop(mummyAvatar.getMummySprite());
            }

            // Phase 2 goes to phase 5 with its icon refreshed instead of breaking; any other even
            // phase breaks the blocker and frees the cell.
            if (blockerInfo.phase == 2) {
                blockerInfo.phase = 5;
                ((BlockerView) veil).updateIcon(blockerInfo);
            } else {
                AnimatedActor breakAnim = new AnimatedActor(this.textures.get("flipblocker_break"));
                // The 0.5 offsets centre the break animation in the 70-unit cell.
                breakAnim.setPosition((float) ((x + 0.5F) * 70), (float) ((board.height - 1 - y + 0.5F) * 70));
                this.effectLayer.addActor(breakAnim);
                breakAnim.resetAnimation();
                this.fruitLayer2.addActor(new CountdownActor());
                this.jewelGrid[x][y] = null;
                board.resetCell(x, y);
                ((BlockerView) veil).playFadeOut();
                if (board.isBoardIdle(true) && this.boardListener != null) {
                    this.boardListener.clearChildren();
                }
            }
        }

    }

    /**
     * Fires every resting special or stacked match piece in turn, 0.2 s apart, and returns whether
     * any was found.
     */
    private boolean activateSpecialCells() {
        boolean placed = false;
        int delay = 0;
        int s = board.startCol;

        for (int endx = s + board.size; s < endx; s++) {
            int x = board.startRow;

            for (int endy = x + board.size; x < endy; x++) {
                Cell tile = board.tileAt(s, x);
                if (Cell.isMatchType(tile.getType()) && !tile.active && (tile.isType(TileType.icon_special) || tile.stackCount > 1)) {
                    View veil = this.jewelGrid[s][x];
                    if (veil != null) {
                        final int fx = s;
                        final int fy = x;

                        veil.addAction(Actions.sequence(Actions.delay(delay * 0.2F), Actions.runAction(new Runnable() {
                            public void run() {
                                // The cell is checked again when the delayed action runs, because
                                // an earlier activation may already have emptied it.
                                if (!board.tileAt(fx, fy).isEmpty()) {
                                    removeJewelAt(fx, fy, false, true, 0, true, true);
                                }

                            }
                        })));
                    }

                    // The stagger counter grows even when a cell has no view, so later activations
                    // keep their place in the 0.2 s sequence.
                    ++delay;
                    placed = true;
                }
            }
        }

        return placed;
    }

    // Returns 2 when a scarab left the board, 1 when one only climbed a cell, else 0
    private int moveScarabs() {
        if (board.levelState.collectBug == 0) {
            return 0;
        } else {
            int direction = 0;
            int sx = board.startCol;
            int ex = sx + board.size;

            while (sx < ex) {
                int sy = board.startRow;
                int ey = sy + board.size;
                int lastY = 0;
                boolean first = true;

                while (sy < ey) {
                    if (board.tileAt(sx, sy).isType(TileType.Hole)) {
                        ++sy;
                    } else {
                        Cell blockerInfo = board.tileAt(sx, sy);
                        // climbPending is cleared before any move, so each scarab climbs at most
                        // once per call.
                        if (blockerInfo.doubled && blockerInfo.climbPending) {

                            blockerInfo.climbPending = false;
                            BlockerView blocker = this.jewelGrid[sx][sy];
                            // A scarab in the column's first playable cell leaves the board and is
                            // removed from both the model and jewelGrid.
                            if (first) {
                                board.resetCell(sx, sy);
                                this.jewelGrid[sx][sy] = null;
                                if (this.boardListener != null) {
                                    soundPlayer.playSound(SoundManager.SoundEffect.ScarabClimbUp);
                                    this.boardListener.hide(blocker);
                                }

                                if (board.isBoardIdle(true) && this.boardListener != null) {
                                    this.boardListener.clearChildren();
                                }

                                direction = 2;
                            } else if (!board.tileAt(sx, lastY).active) {
                                this.fruitLayer2.addActor(blocker);
                                BlockerView tile = this.jewelGrid[sx][lastY];
                                // jewelGrid is swapped together with the Board model so views keep
                                // matching their cells.
                                this.jewelGrid[sx][sy] = this.jewelGrid[sx][lastY];
                                this.jewelGrid[sx][lastY] = blocker;
                                // Direction 2 (a scarab left) is never lowered back to 1 by a
                                // later climb.
                                if (direction == 0) {
                                    direction = 1;
                                }

                                board.swapTiles(sx, sy, sx, lastY);
                                soundPlayer.playSound(SoundManager.SoundEffect.ScarabClimbUp);
                                if (tile != null) {
                                    float targetTy = (board.height - 1 - lastY) * 70;
                                    ((AnimatedIcon) blocker.findChildByTag("ICON_TAG")).stopAnimation();
                                    blocker.addAction(Actions.sequence(Actions.moveTo(sx * 70, targetTy, 0.5F),
                                        Actions.runAction(new Runnable() {
                                        public void run() {
                                            // While moving the scarab sits on fruitLayer2; it
                                            // returns to fruitLayer when the move ends.
                                            fruitLayer.addActor(blocker);
                                        }
                                    })));
                                    tile.addAction(Actions.moveTo(blocker.getX(), blocker.getY(), 0.5F));
                                } else {
                                    // With no view in the target cell, only the scarab moves,
                                    // vertically, over 0.4 s.
                                    blocker.addAction(Actions.sequence(
                                        Actions.moveTo(blocker.getX(), (board.height - 1 - lastY) * 70, 0.4F),
                                        Actions.runAction(new Runnable() {
                                        public void run() {
                                            fruitLayer.addActor(blocker);
                                        }
                                    })));
                                }
                            }
                        }

                        first = false;
                        lastY = sy;
                        ++sy;
                    }
                }

                ++sx;
            }

            return direction;

        }
    }

    /**
     * Adds a shine to one idle plain match piece chosen by weighted chance.
     */
    private void pulseRandomItem() {

        int s = board.startCol;
        int es = s + board.size;
        boolean done = false;
        GridPosition target = null;

        while (s < es && !done) {
            int fy1 = board.startRow;
            int ey1 = fy1 + board.size;

            while (fy1 < ey1) {
                Cell tile = board.tileAt(s, fy1);
                if (Cell.isMatchType(tile.getType()) && !tile.active && !tile.flagged && !tile.doubled) {
                    target = new GridPosition(s, fy1);
                    // Each eligible cell becomes the candidate; a 1-in-9 roll (nextInt(1, 10) ==
                    // 2, if the upper bound is exclusive) stops the scan early. Otherwise the last
                    // eligible cell in scan order is used.
                    if (RandomUtil.nextInt(1, 10) == 2) {
                        done = true;
                        break;
                    }
                }
                fy1++;
            }

            s++;
        }

        if (target != null) {
            View obj = this.getTileView(target.x, target.y, true);
            if (obj instanceof BlockerView) {
                ((BlockerView) obj).addShine(board.tileAt(target.x, target.y));
            }
        }
    }
}

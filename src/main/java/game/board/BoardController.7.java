package game.board;

import anim.AnimSprite;
import app.audio.SoundManager;
import app.dialogs.MessageDialog;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.LevelManager;
import app.game.MatchList;
import app.thunder.LightningLine;
import app.thunder.ThunderHorizontal;
import assets.Assets;
import assets.FileUtils;
import h6.g_2;
import h6.m_2;
import java.util.ArrayList;
import java.util.Hashtable;
import k6.f_2;
import k6.j_2;
import k6.k_2;
import k6.l_2;
import k6.r_2;
import l6.b0_2;
import l6.o0_2;
import l6.z0_2;
import t5.h_2;

public class BoardController extends j_2 {

    // --- Sub-state machine ----------------------------------------------
    enum BoardState {
        None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match,
        Effect, Fall, MatchFail, RefreshBoard, RefreshBoardBegin, RefreshBoardFinish,
        RefreshFail, AutoMove, RandomSpecial, Finish, ExcuteAfterFall,
        MoveFruitClimb, StopUserMove, Booster
    }

    // --- Grid & tile view references ------------------------------------
    Hashtable<String, h_2> textures;
    private Board board;
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    private BlockerView[][] fruitGrid;
    private ArrayList<f_2> actors;

    // --- View layers (draw order: baseLayer < fruitLayer < effectLayer < fruitLayer2 < backgroundLayer < animLayer) ---
    private j_2 baseLayer;
    j_2 fruitLayer;
    private j_2 effectLayer;
    j_2 fruitLayer2;
    private j_2 backgroundLayer;
    private j_2 animLayer;

    // --- UI overlays ----------------------------------------------------
    private MessageDialog bannerView;
    private TexturedSprite blurBackground;
    private AnimSprite atlas;

    // --- State-machine fields -------------------------------------------
    private BoardState state;
    private double stateTimer;
    private double elapsedTime;
    private boolean boosterUsed = false;
    private boolean animating;
    private int turnCount = 0;

    // --- Input-handling fields ------------------------------------------
    private CellListGroup cellPicker = new CellListGroup();
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private GameView.NodeView boardListener = null;
    private double idleTime;
    private boolean inputLocked = false;
    private boolean isSwapBack = false;
    private boolean checkPending = false;
    private boolean checkPending2 = false;
    private int bonusCount = 0;
    private int comboCount = 0;
    private int comboStep = 0;

    // --- Dirty/refresh & misc -------------------------------------------
    private double ambientTimer = 0.0;
    private boolean dirty = false;
    private BoardState lastState = BoardState.None;
    private boolean finished = false;

    // --- Audio ----------------------------------------------------------
    private final SoundManager soundPlayer;

    /**
     * Plays a thunder strike at (col,row): optional glow, sparks, clouds and two sweeping bolts,
     * then clears the row. When allowChain is true the strike queues a second, non-chaining strike
     * when it finishes, so the chain stops after one repeat.
     */
    private void spawnLightningStrike(int col, int row, Cell.TileType type, boolean allowChain) {
        float cx = ((float) col + 0.5f) * 70.0f;
        // Grid rows count from the top but screen y counts from the bottom, hence the flip. With 9
        // rows, row 0 is centred at (9-1-0+0.5)*70 = 595.
        float cy = ((float) (board.height - 1 - row) + 0.5f) * 70.0f;

        // Glow flash on cell
        if (allowChain) {
            TextureImage g = new TextureImage(Assets.getInstance().getRegion("light_special"));
            // Centred on the right edge of the cell (col+1) and the bottom edge of the flipped
            // row, not on the cell centre.
            g.q0(((float) col + 1) * 70.0f - g.J() / 2f,
                    ((float) (board.height - 1 - row)) * 70.0f - g.y() / 2f);
            g.o0(1);
            g.t0(0.3f);
            g.k0(1f, 1f, 1f, 0.8f);
            g.j(b0_2.D(b0_2.n(b0_2.z(9f, 9f, 0.8f), b0_2.D(b0_2.e(0.15f), b0_2.c(0.35f, 0.4f))), b0_2.v(new Runnable() {
                @Override
                public void run() {
                    g.b0();
                }
            })));
            fruitLayer2.K0(g);
        }

        // Lightning sparks — left & right from center
        m_2 S = W(new m_2(cx, cy));
        AnimSprite l1 = new AnimSprite(atlas); l1.q0(S.b, S.c); l1.setAngle(90);  l1.start(); boardListener.addChild(l1);
        AnimSprite l2 = new AnimSprite(atlas); l2.q0(S.b, S.c); l2.setAngle(-90); l2.start(); boardListener.addChild(l2);

        // Cloud sprites
        float clX = ((float) (col + 1) + 0.5f) * 70.0f;
        S = W(new m_2(clX, cy));
        AnimSprite cl1 = FileUtils.loadSprite("thunder_cloud", "cloud");
        cl1.q0(S.b, S.c); cl1.setAngle(90);  cl1.start(); boardListener.addChild(cl1);
        AnimSprite cl2 = FileUtils.loadSprite("thunder_cloud", "cloud");
        cl2.q0(S.b, S.c); cl2.setAngle(-90); cl2.start(); boardListener.addChild(cl2);

        // ThunderHorizontal sweep bolts
        float boltRightX = ((float) col + 1.0f) * 70.0f;
        S = W(new m_2(boltRightX, cy - 35f));
        j_2 bl = LightningLine.buildThunderActor(type, S.b, S.c, true);
        bl.s0(90);
        // Each bolt travels 1344 units in 1.92 seconds, then removes itself so no finished actor
        // stays on the listener.
        bl.j(b0_2.D(b0_2.h(0, -1344, 1.9200001f), b0_2.v(new Runnable() {
            @Override
            public void run() {
                bl.b0();
            }
        })));
        boardListener.addChild(bl);

        j_2 br = LightningLine.buildThunderActor(type, S.b, S.c, true);
        br.s0(-90);
        br.j(b0_2.D(b0_2.h(0, 1344, 1.9200001f), b0_2.v(new Runnable() {
            @Override
            public void run() {
                br.b0();
            }
        })));
        boardListener.addChild(br);

        // Destroy full row + stretch tiles
        ThunderHorizontal tc = new ThunderHorizontal(col, row, type, board, new GameView.PickListener() {
            @Override
            public void onPick(int x, int y) {
                // The struck cell itself is skipped here, so only the other cells in the row are
                // removed.
                if (col != x || row != y) removeJewelAt(x, y, true, true, 50, true, true);
            }
        });
        // Stretch spreads only one cell to the right, and never into a hole or onto a cell that
        // already stretches. The new cell is pinned.
        if (board.levelState.stretch > 0) {
            if (board.tileAt(col, row).bonus == Cell.BonusKind.Stretch) {
                if (board.inView(col + 1, row) && !board.tileAt(col + 1, row).isType(Cell.TileType.Hole)
                        && board.tileAt(col + 1, row).bonus != Cell.BonusKind.Stretch) {
                    board.tileAt(col + 1, row).bonus = Cell.BonusKind.Stretch;
                    board.tileAt(col + 1, row).pinned = true;
                }
            }
            for (Object o : tc.expandCells()) stretchCells((MatchList) o, false);
        }
        if (allowChain)
            tc.setCallback(new GameView.Runnable2() {
                @Override
                public void run() {
                    spawnThunderStrike(col, row, type, false);
                }
            });
        animLayer.K0(tc);
        soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Walks every cell in the view and queues one break per blocked cell, each after a 0.1 second
     * delay. Only the first matching blocker kind per cell is used, in the order of the branches.
     * Counters are set to 1 first so that a single break clears them. The state becomes Effect
     * only after the last queued break.
     */
    public void startEffectSequence() {
        o0_2 seq = new z0_2();
        for (int cx = board.viewLeft; cx < board.viewLeft + board.viewSize; cx++) {
            for (int cy = board.viewTop; cy < board.viewTop + board.viewSize; cy++) {
                final Cell d = board.tileAt(cx, cy);
                if (d.columnLevel > 0) {
                    d.columnLevel = 1;
                    if (d.rowLevel > 0)   d.rowLevel = 1;
                    if (d.value > 0)      d.value    = 1;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakIce(fx, fy, true);
                            // Ice is broken first. The chain and super chain are checked again at
                            // run time because breakIce may have changed them.
                            if (d.rowLevel > 0) breakChainLock(fx, fy);
                            if (d.value > 0) breakSuperChain(fx, fy);
                        }
                    }));
                } else if (d.rowLevel > 0) {
                    // value is zeroed here, so a super chain under a chain lock is not broken by
                    // this pass.
                    d.rowLevel = 1; d.value = 0;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakChainLock(fx, fy);
                        }
                    }));
                } else if (d.value > 0) {
                    d.value = 1;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakSuperChain(fx, fy);
                        }
                    }));
                } else if (d.size > 0) {
                    d.size = 1;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakTile(Cell.TileType.sqEmpty, fx, fy, true);
                        }
                    }));
                } else if (d.bonusLevel > 0 && (d.bonus == Cell.BonusKind.FindKey || d.bonus == Cell.BonusKind.RockBackplane)) {
                    d.bonusLevel = 1;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakKeyOrBackplane(fx, fy);
                        }
                    }));
                } else if (d.isType(Cell.TileType.FlipOn)) {
                    d.phase = 0;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            breakFlipBlocker(fx, fy);
                        }
                    }));
                } else if (d.isType(Cell.TileType.Spider)) {
                    d.phase = 0;
                    seq.h(b0_2.e(0.1f));
                    final int fx = cx, fy = cy;
                    seq.h(b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            killSpider(fx, fy);
                        }
                    }));
                }
            }
        }
        seq.h(b0_2.e(0.1f));
        seq.h(b0_2.v(new Runnable() {
            @Override
            public void run() {
                state = BoardState.Effect;
            }
        }));
        j(seq);
    }

    /**
     * Locks input and then re-enables the swap-back flag and bonus count. lockInput clears both,
     * so they must be set after calling it.
     */
    public void startMove(int bonusCells) {
        lockInput();
        isSwapBack = true;
        bonusCount  = bonusCells;
        LevelManager lv = board.level;
        // The level type rises by one per call and stops at 6.
        if (lv.type < 6) lv.type++;
    }

    public void lockInput() {
        isSwapBack   = false;
        bonusCount   = 0;
        inputLocked  = true;
        checkPending = true;
    }

    public f_2 getTileView(int x, int y, boolean jewel) {
        return jewel ? jewelGrid[x][y] : tileSprites[x][y];
    }

    /**
     * Inverse of the cell-to-screen mapping with 70-unit cells and the flipped y axis. For
     * example, with 9 rows, screenY 600 gives row 9-1-8 = 0.
     */
    public GridPosition screenToCell(float screenX, float screenY) {
        return new GridPosition((int) (screenX / 70.0f),
                board.height - 1 - (int) (screenY / 70.0f));
    }

    /**
     * Advances the guided-objective step: removes the overlays, lifts the cells of the current
     * group above their layers, and highlights the first two cells unless the step is an extra
     * one. Past the last group the objective is turned off.
     */
    public void applyNextStep() {
        LevelManager.Mission goal = board.levelState;
        if (!goal.hasObjective) return;
        int step = goal.chainIndex;
        if (blurBackground.P()) blurBackground.b0();
        if (bannerView != null && bannerView.P()) { bannerView.b0(); bannerView = null; }
        if (step >= board.levelState.cellGroups.size()) { board.levelState.hasObjective = false; return; }
        MatchList lu = board.levelState.cellGroups.get(step);
        for (int i = 0; i < lu.size(); i++) {
            GridPosition d = lu.get(i);
            // GridPosition.row holds the x index and col the y index, as everywhere in this class.
            f_2 ti = getTileView(d.row, d.col, false);
            if (ti != null) baseLayer.M0(0, ti);
            ti = getTileView(d.row, d.col, true);
            if (ti != null) {
                if (board.tileAt(d.row, d.col).isBlocked()) {
                    // Blocked tiles are moved to the bottom of fruitLayer. Unblocked ones are
                    // re-added to the top.
                    fruitLayer.a1(ti); fruitLayer.M0(0, ti);
                } else {
                    fruitLayer.K0(ti);
                }
                if (i <= 1 && !board.levelState.isExtra) {
                    ti.n();
                    ti.k0(1f, 1f, 1f, 1f);
                    ti.s0(0f);
                }
            }
        }
        goal.chainIndex++;
        if (step >= board.levelState.cellGroups.size()) board.levelState.hasObjective = false;
        if (boardListener != null) boardListener.deselect();
        // Level 274 always ends the objective after its first step.
        if (board.level.level == 274) board.levelState.hasObjective = false;
    }

    /**
     * Layer creation order sets draw order, so later layers draw over earlier ones.
     */
    public void buildBoard() {
        drawBoard();

        K0(baseLayer  = new j_2());
        K0(fruitLayer = new j_2());
        K0(effectLayer = new j_2());
        K0(fruitLayer2 = new j_2());
        K0(backgroundLayer = new j_2());
        K0(animLayer = new j_2());

        tileSprites  = new BoardCell[board.width][board.height];
        jewelGrid    = new BlockerView[board.width][board.height];
        fruitGrid    = new BlockerView[board.width][board.height];

        for (int li = 0; li < board.lines.size(); li++) {
            ArrayList<GridPosition> line = board.lines.get(li);
            for (int k = 0; k < line.size(); k++) {
                int tx = line.get(k).row, ty = line.get(k).col;
                float bx = tx * 70.0f, by = ((float) (board.height - 1 - ty)) * 70.0f;
                // Null cells and holes get no views, so both grids stay null there. The callers
                // check for null.
                if (board.tileAt(tx, ty) == null || board.tileAt(tx, ty).isType(Cell.TileType.Hole)) continue;
                if (board.tileAt(tx, ty).bonus != Cell.BonusKind.None) {
                    BoardCell bgTile = new BoardCell(board.tileAt(tx, ty));
                    bgTile.q0(bx, by); bgTile.v0(70.0f, 70.0f);
                    baseLayer.K0(bgTile);
                    tileSprites[tx][ty] = bgTile;
                }
                if (!board.tileAt(tx, ty).isType(Cell.TileType.sqEmpty)) {
                    BlockerView jewel = createTileView(tx, ty, bx, by, true);
                    jewelGrid[tx][ty] = jewel;
                    fruitLayer.K0(jewel);
                }
            }
        }

        BlockerView prevBlocker = null;
        // Blocked jewels are reordered below the unblocked ones, keeping top-to-bottom and
        // left-to-right order among themselves.
        for (int row = board.height - 1; row >= 0; row--) {
            for (int col = 0; col < board.width; col++) {
                if (!board.tileAt(col, row).isBlocked() || jewelGrid[col][row] == null) continue;
                fruitLayer.a1(jewelGrid[col][row]);
                if (prevBlocker == null) fruitLayer.M0(0, jewelGrid[col][row]);
                else                     fruitLayer.L0(prevBlocker, jewelGrid[col][row]);
                prevBlocker = jewelGrid[col][row];
            }
        }

        for (int row = board.height - 1; row >= 0; row--) {
            for (int col = 0; col < board.width; col++) {
                if (board.tileAt(col, row).keyKind == Cell.KeyKind.None || tileSprites[col][row] == null) continue;
                baseLayer.a1(tileSprites[col][row]);
                baseLayer.M0(0, tileSprites[col][row]);
            }
        }

        x0(r_2.enabled);
        k(new l_2() {
            @Override
            public boolean i(k_2 e, float sx, float sy, int pid, int button) {
                selectedCell = screenToCell(sx, sy);
                // Touches outside the view are not consumed, so the drag handler never runs for
                // them.
                if (!board.inView(selectedCell.row, selectedCell.col)) return false;
                if (board.levelState.hasObjective && board.levelState.isExtra) applyNextStep();
                // A booster is used only while waiting with no objective. The touch is not
                // consumed, and the booster fires when the hammer animation finishes.
                if (state == BoardState.Wait && !board.levelState.hasObjective) {
                    Cell.BoostKind bv = boardListener.getChild();
                    if (bv != Cell.BoostKind.None) {
                        state = BoardState.Booster;
                        final GridPosition pos = new GridPosition(selectedCell.row, selectedCell.col);
                        final Cell.BoostKind boost2 = bv;
                        boardListener.play();
                        AnimSprite hammer = new AnimSprite("sprite/hammer.xml", Assets.getManager());
                        hammer.q0((selectedCell.row + 0.5f) * 70.0f,
                                (board.height - 1 - selectedCell.col) * 70.0f + 35.0f);
                        hammer.setOnComplete(new GameView.Runnable2() {
                            @Override
                            public void run() {
                                activateSpecial(pos, boost2);
                            }
                        });
                        fruitLayer2.K0(hammer);
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void j(k_2 e, float sx, float sy, int pid) {
                if (state != BoardState.Wait || !board.inView(selectedCell.row, selectedCell.col)) return;
                if (!board.levelState.hasObjective) flushPendingCells();
                secondCell = screenToCell(sx, sy);
                // A drag along a row or column is clamped to the next cell. A diagonal drag is
                // left as is and is usually turned down later by canSwap or inView.
                if (selectedCell.row == secondCell.row) {
                    if      (selectedCell.col > secondCell.col) secondCell.col = selectedCell.col - 1;
                    else if (selectedCell.col < secondCell.col) secondCell.col = selectedCell.col + 1;
                } else if (selectedCell.col == secondCell.col) {
                    if      (selectedCell.row > secondCell.row) secondCell.row = selectedCell.row - 1;
                    else if (selectedCell.row < secondCell.row) secondCell.row = selectedCell.row + 1;
                }
                if (!board.inView(secondCell.row, secondCell.col) || selectedCell.sameAs(secondCell)) return;

                final f_2 target = getTileView(secondCell.row, secondCell.col, true);
                stateTimer = 0;
                if (!board.canSwap(selectedCell, secondCell) || !canSwap()) return;

                applyNextStep();
                // The swap is made on the model first so that matches can be searched. It is
                // undone if none are found.
                board.swapTiles(selectedCell.row, selectedCell.col, secondCell.row, secondCell.col);
                cellPicker = board.findSwapGroupFiltered(selectedCell, secondCell, true);
                if (!cellPicker.isEmpty()) {
                    dirty      = true;
                    comboStep  = 0;
                    state      = BoardState.Swap;
                    if (boardListener != null) boardListener.setLocked(true);
                    ((BlockerView) getTileView(selectedCell.row, selectedCell.col, true))
                            .moveTo((BlockerView) target, b0_2.v(new Runnable() {
                                public void run() {
                                    stateTimer = 0;
                                    state = BoardState.Match;
                                }
                            }));
                    // The view grid is swapped to match the model. The animation only moves the
                    // sprites.
                    BlockerView saved = jewelGrid[selectedCell.row][selectedCell.col];
                    jewelGrid[selectedCell.row][selectedCell.col] = jewelGrid[secondCell.row][secondCell.col];
                    jewelGrid[secondCell.row][secondCell.col] = saved;
                } else {
                    board.swapTiles(secondCell.row, secondCell.col, selectedCell.row, selectedCell.col);
                    // A failed swap animates back only when no objective is shown. Otherwise the
                    // state stays Wait.
                    if (!board.levelState.hasObjective) {
                        state = BoardState.MatchFail;
                        soundPlayer.playSound(SoundManager.SoundEffect.MatchFail);
                        ((BlockerView) getTileView(selectedCell.row, selectedCell.col, true))
                                .swapWith((BlockerView) target, b0_2.v(new Runnable() {
                                    public void run() {
                                        // After the swap-back animation, the state returns to Wait
                                        // only if input was not locked during it.
                                        if (!inputLocked) { stateTimer = 0; state = BoardState.Wait; }
                                    }
                                }));
                    }
                }
            }
        });
        // The first ambient timer is set to a random 5 to 7 seconds.
        ambientTimer = g_2.l(5f, 7f);
    }

    public void enterPrepareWait() {
        isSwapBack   = false;
        bonusCount   = 0;
        inputLocked  = false;
        state        = BoardState.PrepareWait;
    }

    /**
     * Resets combo and booster tracking and starts the Init state. The spawned value read in the
     * loop is not used.
     */
    public void initBoardState() {
        for (int i = 0; i < board.lines.size(); i++) {
            ArrayList<GridPosition> line = board.lines.get(i);
            for (int k = 0; k < line.size(); k++) {
                int tx = line.get(k).row, ty = line.get(k).col;
                boolean spawned = board.tileAt(tx, ty).spawned;
            }
        }
        comboCount  = 0;
        boosterUsed = false;
        stateTimer  = 0;
        state       = BoardState.Init;
        runCycleAnimation();
    }
}

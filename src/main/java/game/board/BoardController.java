package game.board;

import app.anim.SkeletonAnimation;
import app.assets.AnimationLoader;
import app.assets.Assets;
import app.audio.SoundManager;
import app.dialogs.MessageDialog;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import app.thunder.AnimatedEffect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class BoardController extends k6.j_2
{
    private float boardOffsetX;
    private float boardOffsetY;
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private double elapsedTime;
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    private BlockerView[][] fruitGrid;

    private k6.j_2 baseLayer;
    k6.j_2 fruitLayer;
    private k6.j_2 effectLayer;
    k6.j_2 fruitLayer2;
    private k6.j_2 backgroundLayer;
    private k6.j_2 animLayer;
    private boolean isAnimating;
    private MessageDialog bannerView;


    private boolean animating;
    private boolean bonusFourShowing;
    private CellListGroup cellPicker = new CellListGroup();
    private double fallSpeed = 3.0;
    private MatchList pendingCells = new MatchList();
    private GameView.NodeView boardListener = null;
    private int combo = 1;
    private boolean hasPendingMatch = false;
    private boolean isSwapBack = false;
    private boolean checkPending = false;
    private int bonusCount = 0;
    private int comboCount = 0;
    private int boostLevel = 1;
    private int comboStep = 0;
    private double boostTimer = 0.0;
    private double boostTick = 0.0;
    private double hintTimer = 0.0;
    private double ambientTimer = 0.0;
    private boolean dirty = false;
    private BoardController.BoardState lastState = BoardController.BoardState.None;
    public boolean canInput;
    private boolean finished;
    private boolean boosterUsed;
    private boolean checkPending2;
    private int turnCount;
    private int comboCount2;
    private boolean isHintShown;
    private int[] neighborDx = {0, -1, 0, 1};
    private int[] columnOffsets = {1, 0, -1, 0};
    private Board board;
    private final SoundManager soundPlayer;
    private double stateTimer;
    private double idleTime;
    private boolean exitRequested;
    private BoardController.BoardState state;
    private ArrayList<GridPosition> fallingCells = new ArrayList<>();
    private ArrayList<k6.f_2> dropList;
    Hashtable<String, t5.h_2> textures;
    private SkeletonAnimation atlas;
    private TexturedSprite blurBackground;


    public BoardController(Board board)
    {
        this.board = board;
        soundPlayer = ((com.cyrira.ru.jewelsancienttemple.MainGame) j5.i_2.a.o()).getSoundManager();
        stateTimer = 0.0;
        idleTime = 0.0;
        boosterUsed = false;
        exitRequested = false;
        // The ambient timer starts at the largest double, so the ambient effect does not fire
        // until it is set on purpose.
        ambientTimer = Double.MAX_VALUE;
        hintTimer = 2.0;
        dropList = new ArrayList<>();
        isHintShown = false;
        textures = new Hashtable<>();

        // One particle effect is preloaded for each break type. breakTile and the other break
        // methods look them up by these exact names.
        for (String name : Arrays.asList(new String[]{"Type1_dis", "Type2_dis", "Type3_dis", "Type4_dis", "Type5_dis",
                "Type6_dis", "celltype_break", "Box_break", "blocker_break", "ice_break", "superchain_break",
                "superchain_final_break", "findkey_break", "flipblocker_break", "bigblocker_break",
                "blocker_special_break", "chain_break", "color_locker_break"}))
        {
            t5.h_2 particle = new t5.h_2();
            particle.l(j5.i_2.e.a("effects/" + name + ".xml"), Assets.effectAtlas());
            textures.put(name, particle);
        }

        atlas = AnimationLoader.loadAnimation("thunder_cloud", "cloud");
        blurBackground = new TexturedSprite(Assets.mainAtlas().l("blur"));
        blurBackground.q0(0.0F, 0.0F);
        blurBackground.v0(800.0F, 1344.0F);
        stateTimer = 0.0;
        state = BoardController.BoardState.Init;
        // The actor size is 70 px per cell. For example, a 9x9 board is 630x630.
        v0(board.width * 70.0F, board.height * 70.0F);
    }

    private void flushPendingCells()
    {
        idleTime = 0.0;

        // Only the first two pending cells, the swap pair, are reset to normal rotation and
        // colour.
        for (int i = 0; i < pendingCells.size() && i <= 1; i++) {
            k6.f_2 tile = getTileView(((GridPosition) pendingCells.get(i)).row,
                    ((GridPosition) pendingCells.get(i)).col, true);

            if (tile instanceof BlockerView)
            {
                tile.n();
                tile.s0(0.0F);
                tile.k0(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        pendingCells.clear();
    }

    private void breakTile(Cell.TileType kind, int row, int col, boolean force) {
        Cell cell = board.tileAt(row, col);

        // A cell is hit only while it has size left. An unforced hit also needs the cell not yet
        // locked this pass, except for large blockers, which can take several hits in one pass.
        if (cell.size > 0 && (force || !cell.locked || cell.isLarge()))
        {
            // Locker cells only react to a matching kind. Color and big amulet lockers need the
            // kind to be in their bundle. A small locker needs its own bundle type, and sqEmpty
            // always passes as a wildcard. Any other kind returns before any score or state
            // change.
            if ( //Если ячейка заперта
                    (cell.isType(Cell.TileType.ColorLocker) ||
                     cell.isType(Cell.TileType.BigSLocker)) && !cell.bundle.contains(kind) ||
                    cell.isType(Cell.TileType.SLocker) && kind != Cell.TileType.sqEmpty &&
                            cell.bundleType != kind)
            {
                return;
            }

            // Score is combo * 30 * boostLevel. For example, combo 2 with boost 3 gives 180.
            showScorePopup(combo * 30 * boostLevel, row, col, Cell.TileType.icon_special);
            // Locking the cell stops a second unforced hit in the same pass. Large multi-hit types
            // unlock it again in their own branch.
            cell.locked = true;

            k6.f_2 tile = getTileView(row, col, true);
            // Size is reduced before the type branches run, so each "size == 0" check below means
            // this hit was the last one.
            cell.size--;

            if (cell.isType(Cell.TileType.blocker))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakBoxWood);
                AnimatedActor effect = new AnimatedActor(textures.get("blocker_break"));
                // Effect position maps the cell to board pixels: x = (row + 0.5) * 70, y = (height
                // - 1 - col + 0.5) * 70, so col 0 is drawn at the top row. For example, with
                // height 9, cell (2, 0) centres at (175, 595).
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.K0(countdown);
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.onBlockerBroken(tile);
                }
            }
            else if (cell.isType(Cell.TileType.Box))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakPottery);
                AnimatedActor effect = new AnimatedActor(textures.get("Box_break"));
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.K0(countdown);
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.collect(tile);
                }
            }
            else if (cell.isType(Cell.TileType.BigLocker))
            {
                cell.locked = false;

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.GetGold);
                    LockerBoard lockerBoard = (LockerBoard)((BlockerView)tile).findChildByTag("ICON_TAG");
                    boardListener.onBigLockerHit(lockerBoard.breakPiece());

                    if (cell.size == 0)
                    {
                        AnimatedActor effect = new AnimatedActor(textures.get("bigblocker_break"));
                        effect.q0((row + 0.5F) * 70.0F,
                                ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                        effectLayer.K0(effect);
                        effect.start();
                        CountdownActor countdown = new CountdownActor();
                        fruitLayer2.K0(countdown);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.ToxicBlockerSpecial))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakToxic);
                AnimatedActor effect = new AnimatedActor(textures.get("blocker_special_break"));
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.K0(countdown);
                ++turnCount;
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.onToxicBlockerBroken(tile);
                }
            }
            else if (cell.isType(Cell.TileType.Skeleton))
            {
                cell.locked = false;

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.KillMummy);
                    SkeletonActor skeleton = (SkeletonActor)((BlockerView)tile).findChildByTag("ICON_TAG");
                    boardListener.onSkeletonHit(skeleton.takeHit());
                    ++comboCount2;

                    if (cell.size == 0)
                    {
                        soundPlayer.playSound(SoundManager.SoundEffect.SkeletonDie);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.Pyramid))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramid);
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.onPyramidBuilt(tile);

                    if (cell.size == 0)
                    {
                        soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramidFinish);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.BigPyramid))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramid);
                PyramidBoard pyramid = (PyramidBoard)((BlockerView)tile).findChildByTag("ICON_TAG");
                pyramid.revealNext();
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.onBigPyramidBuilt(tile);

                    if (cell.size == 0)
                    {
                        soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramidFinish);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.ColorLocker))
            {
                cell.locked = false;
                cell.bundle.remove(kind);
                ColorBlockerView colorBlocker = (ColorBlockerView)((BlockerView)tile)
                        .findChildByTag("ICON_TAG");

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.GetGold);
                    boardListener.onColorLockerHit(colorBlocker.removeIcon(kind));

                    if (cell.size == 0)
                    {
                        colorBlocker.playRotation();
                        CountdownActor countdown = new CountdownActor();
                        fruitLayer2.K0(countdown);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.Boat))
            {
                cell.locked = false;

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.BoatRockCollect);
                    BoatCard boatCard = (BoatCard)((BlockerView)tile).findChildByTag("ICON_TAG");
                    boardListener.onBoatRockCollected(boatCard.addRock(cell));

                    if (cell.size == 0)
                    {
                        CountdownActor countdown = new CountdownActor(0.5F);
                        fruitLayer2.K0(countdown);
                        k6.f_2 boatEffect = new AnimatedEffect(
                                Assets.effectAtlas().k("boat_dis"), 0.1F, 1
                        );
                        boatEffect.q0(tile.K() + 70.0F - boatEffect.J() / 2.0F, tile.M() - 20.0F);
                        effectLayer.K0(boatEffect);
                        // The distance reaches 140 px (two cells) past the right edge of the
                        // board. The move takes 0.2 s per 70 px, so a distance of 350 px takes 1
                        // s.
                        float distance = J() + 140.0F - tile.K();
                        // Лодка уплывает за правый край доски и удаляется
                        tile.j(l6.b0_2.D(
                                l6.b0_2.h(distance, 0.0F, 0.2F * distance / 70.0F),
                                l6.b0_2.v(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                tile.b0();
                                            }
                                        }
                                )));
                        effectLayer.K0(tile);
                        soundPlayer.playSound(SoundManager.SoundEffect.BoatRockGoHome);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.SLocker))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.GetJewelMission);
                AnimatedActor effect = new AnimatedActor(textures.get("blocker_break"));
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.K0(countdown);
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    listener.onSLockerBroken(tile);
                }

                soundPlayer.playSound(SoundManager.SoundEffect.GetJewelMission);
            }
            else if (cell.isType(Cell.TileType.BigSLocker))
            {
                cell.locked = false;
                cell.bundle.remove(kind);
                AmuletBoard amulet = (AmuletBoard)((BlockerView)tile).findChildByTag("ICON_TAG");

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.GetGold);
                    boardListener.onBigSLockerHit(amulet.removeBlocker(kind));

                    if (cell.size == 0)
                    {
                        amulet.playExitAnimation();
                        CountdownActor countdown = new CountdownActor();
                        fruitLayer2.K0(countdown);
                    }
                }
            }

            if (tile instanceof BlockerView)
            {
                BlockerView blockerView = (BlockerView)tile;

                if (cell.size == 0)
                {
                    // Pyramids are never removed. When finished they refresh their view and turn
                    // into PyramidOn instead.
                    if (!cell.isType(Cell.TileType.Pyramid) &&
                            !cell.isType(Cell.TileType.BigPyramid))
                    {
                        // Уничтожить блокер
                        Cell.TileType cellType = cell.getType();

                        // The type is read before the cells are reset, because resetCell clears
                        // the cell and the break animation below depends on the earlier type.
                        if (	cell.isType(Cell.TileType.BigLocker) ||
                                cell.isType(Cell.TileType.Skeleton) ||
                                cell.isType(Cell.TileType.ColorLocker) ||
                                cell.isType(Cell.TileType.BigSLocker) ){

                            // The skeleton view is reparented to fruitLayer2 so it stays visible
                            // after its cells are cleared.
                            if (cell.isType(Cell.TileType.Skeleton)) {
                                fruitLayer2.K0(blockerView);
                            }

                            // A large blocker covers a 2x2 block that runs from (row, col) to (row
                            // + 1, col - 1), so col must be at least 1 and row + 1 must be inside
                            // the grid. Every covered cell is cleared in both the view grid and
                            // the board.
                            for (int i = row; i < row + 2; i++) {
                                for (int j = col; j > col - 2; j--) {
                                    jewelGrid[i][j] = null;
                                    board.resetCell(i, j);
                                }
                            }


                        } else if (cell.isType(Cell.TileType.Boat)){
                            // A boat spans two cells along the row index, (row, col) and (row + 1,
                            // col), and both are cleared together.
                            jewelGrid[row][col] = null;
                            board.resetCell(row, col);
                            jewelGrid[row + 1][col] = null;
                            board.resetCell(row + 1, col);
                        } else {
                            jewelGrid[row][col] = null;
                            board.resetCell(row, col);
                        }

                        // These types play their own exit animation in their branch above, so the
                        // generic break is skipped for them.
                        if (cellType != Cell.TileType.Skeleton &&
                                cellType != Cell.TileType.Boat &&
                                cellType != Cell.TileType.ColorLocker &&
                                cellType != Cell.TileType.SLocker &&
                                cellType != Cell.TileType.BigSLocker)
                        {
                            blockerView.playBreak();
                        }
                    }
                    else
                    {
                        blockerView.refresh(cell);
                        cell.init(Cell.TileType.PyramidOn);
                    }

                    if (board.isBoardIdle(true))
                    {
                        GameView.NodeView listener = boardListener;

                        if (listener != null)
                        {
                            listener.onBoardIdle();
                        }
                    }
                }
                else if (!cell.isLarge())
                {
                    blockerView.refresh(cell);
                }
            }
        }
    }

    private boolean breakKeyOrBackplane(int row, int col)
    {
        Cell cell = board.tileAt(row, col);

        // Only FindKey and RockBackplane bonuses are broken here. Other bonuses are left
        // untouched. The method always returns false.
        if (cell.bonusLevel > 0 &&
                (cell.bonus == Cell.BonusKind.FindKey ||
                cell.bonus == Cell.BonusKind.RockBackplane))
        {
            Cell.BonusKind bonus = cell.bonus;
            AnimatedActor effect;

            if (bonus == Cell.BonusKind.FindKey)
            {
                effect = new AnimatedActor(textures.get("findkey_break"));
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
            }
            else
            {
                effect = new AnimatedActor(textures.get("celltype_break"));
                effect.q0((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();
            }

            --cell.bonusLevel;

            if (cell.bonus == Cell.BonusKind.RockBackplane)
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakRockBackplane);
            }
            else
            {
                soundPlayer.playSound(SoundManager.SoundEffect.GetBackplane);
            }

            k6.f_2 tile = getTileView(row, col, false);

            if (tile instanceof BoardCell)
            {
                BoardCell boardCell = (BoardCell)tile;
                GameView.NodeView listener = boardListener;

                if (listener != null)
                {
                    if (cell.bonus == Cell.BonusKind.RockBackplane)
                    {
                        listener.onRockBackplaneBroken(boardCell);
                    }
                }

                if (cell.bonusLevel == 0)
                {
                    cell.bonus = Cell.BonusKind.None;

                    // leftNeighbors holds the group of cells that share one key. The key sprite
                    // sits at the first entry in the list.
                    if (cell.leftNeighbors != null)
                    {
                        Iterator<GridPosition> iterator = cell.leftNeighbors.iterator();
                        boolean keyCellsLeft = false;

                        while (iterator.hasNext())
                        {
                            GridPosition pos = iterator.next();

                            if (board.tileAt(pos.row, pos.col).bonus == Cell.BonusKind.FindKey)
                            {
                                keyCellsLeft = true;
                                break;
                            }
                        }

                        // Ключ выдаётся, когда в группе не осталось ни одной клетки FindKey
                        if (!keyCellsLeft && boardListener != null)
                        {
                            soundPlayer.playSound(SoundManager.SoundEffect.GetGold);
                            BoardCell keyCell = (BoardCell)getTileView(
                                    cell.leftNeighbors.get(0).row,
                                    cell.leftNeighbors.get(0).col,
                                    false);
                            boardListener.onKeyFound(keyCell.findChildByTag("KEY_TAG"));
                            keyCell.b0();
                            tileSprites[cell.leftNeighbors.get(0).row][cell.leftNeighbors
                                    .get(0).col] = null;
                        }
                    }

                    if (board.isBoardIdle(true))
                    {
                        GameView.NodeView idleListener = boardListener;

                        if (idleListener != null) idleListener.onBoardIdle();
                    }
                }


                boardCell.updateCellType(cell);

                // The backplane sprite is dropped only when no bonus level and no key are left on
                // the cell.
                if (cell.bonusLevel == 0 && cell.keyKind == Cell.KeyKind.None)
                {
                    boardCell.b0();
                    tileSprites[row][col] = null;
                }
            }
        }
        return false;
    }

    private void breakChainLock(int row, int col)
    {
        Cell cell = board.tileAt(row, col);

        if (cell.rowLevel > 0)
        {
            AnimatedActor effect = new AnimatedActor(textures.get("chain_break"));
            effect.q0((row + 0.5F) * 70.0F,
                    ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
            effectLayer.K0(effect);
            effect.start();
            --cell.rowLevel;
            soundPlayer.playSound(SoundManager.SoundEffect.LockBreaker);
            k6.f_2 tile = getTileView(row, col, true);

            if (tile instanceof BlockerView)
            {
                BlockerView blocker = (BlockerView)tile;

                if (boardListener != null )
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.ChocolateBreaker);
                    boardListener.onChainBroken(tile);
                }

                blocker.updateChain(cell);
            }

            if (cell.rowLevel == 0 && board.isBoardIdle(true))
            {
                GameView.NodeView listener = boardListener;

                if (listener != null) listener.onBoardIdle();
            }

            // unmarkIfIdle runs after the level has dropped, so the board sees the updated chain
            // count.
            board.unmarkIfIdle(cell);
        }
    }

    private void breakIce(int row, int col, boolean force) {
        Cell cell = board.tileAt(row, col);

        if (cell.columnLevel > 0 && (force || !cell.locked))
        {
            // Ice locks the cell so that neighbour hits in the same pass do not take off more than
            // one layer.
            cell.locked = true;
            AnimatedActor effect = new AnimatedActor(textures.get("ice_break"));
            effect.q0((row + 0.5F) * 70.0F,
                    ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
            effectLayer.K0(effect);
            effect.start();
            --cell.columnLevel;
            board.unmarkIfIdle(cell);
            soundPlayer.playSound(SoundManager.SoundEffect.IceBreaker);
            k6.f_2 tile = getTileView(row, col, true);

            if (tile instanceof BlockerView)
            {
                BlockerView blockerView = (BlockerView)tile;
                blockerView.updateIce(cell);

                // Power cells and doubled cells break their ice without notifying the listener.
                if (boardListener != null &&
                        !cell.isType(Cell.TileType.Power) && !cell.isType(Cell.TileType.Power2) &&
                        !cell.doubled)
                {
                    boardListener.onIceBroken(blockerView);
                }

                // Bullet and golden cells exist only under ice, so they are removed as soon as the
                // last layer breaks.
                if (cell.columnLevel == 0 && (cell.isType(Cell.TileType.Bullet) ||
                        cell.isType(Cell.TileType.Golden)))
                {
                    board.resetCell(row, col);
                    blockerView.b0();
                    jewelGrid[row][col] = null;
                }

                if (cell.columnLevel == 0 && board.isBoardIdle(true))
                {
                    GameView.NodeView listener = boardListener;

                    if (listener != null)
                    {
                        listener.onBoardIdle();
                    }
                }
            }
        }
    }

    private void breakSuperChain(int row, int col)
    {
        Cell cell = board.tileAt(row, col);
        // cell.value holds the number of super-chain layers left. The final layer plays a separate
        // effect.
        int chainLevel = cell.value;

        if (chainLevel > 0)
        {
            cell.value = chainLevel - 1;
            soundPlayer.playSound(SoundManager.SoundEffect.BreakSuperChain);
            k6.f_2 tile = getTileView(row, col, true);
            GameView.NodeView listener = boardListener;

            if (listener != null)
            {
                listener.onSuperChainBroken(tile);
            }

            // The view may be missing. When it is present it is assumed to be a BlockerView.
            if (tile != null)
            {
                ((BlockerView)tile).updateSuperChain(cell);
            }

            if (cell.value == 0)
            {
                AnimatedActor effect = new AnimatedActor(textures.get("superchain_final_break"));
                effect.q0((row + 0.5F) * 70.0F, ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();

                if (board.isBoardIdle(true))
                {
                    GameView.NodeView listener2 = boardListener;

                    if (listener2 != null)
                    {
                        listener2.onBoardIdle();
                    }
                }
            }
            else
            {
                AnimatedActor effect = new AnimatedActor(textures.get("superchain_break"));
                effect.q0((row + 0.5F) * 70.0F, ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.K0(effect);
                effect.start();

            }

            board.unmarkIfIdle(cell);
        }
    }


    /**
     * The offset arrays pair up as (0,1), (-1,0), (0,-1), (1,0), giving the four orthogonal
     * neighbours.
     */
    private void activateNeighbors(int row, int col) {
        for (int j = 0; j < 4; j++)
        {
            int neighborRow = neighborDx[j] + row;
            int neighborCol = columnOffsets[j] + col;

            if (board.inView(neighborRow, neighborCol))
            {
                Cell cell = board.tileAt(neighborRow, neighborCol);

                // A neighbour reacts only if the board reports it as locked and it was not already
                // hit this pass. Large blockers and Child cells are still hit, since they may take
                // several hits.
                if (board.isLocked(neighborRow, neighborCol) &&
                        (!cell.locked || cell.isLarge() || cell.isType(Cell.TileType.Child)) )
                {
                    if (cell.columnLevel > 0)
                    {
                        // Ice that the picker already covers is skipped, so the same match does
                        // not break it twice.
                        if (!cellPicker.contains(new GridPosition(neighborRow, neighborCol)))
                        {
                            this.breakIce(neighborRow, neighborCol, false);
                        }
                    }
                    else if (cell.isType(Cell.TileType.Torch))
                    {
                        this.lightTorch(neighborRow, neighborCol);
                    }
                    else if (cell.isType(Cell.TileType.Child))
                    {
                        // A Child cell is one part of a large blocker. The hit is sent on to its
                        // parent cell, which is stored in cell.right.
                        GridPosition parent = cell.right;
                        // The kind used to hit a locker comes from the matched source cell, not
                        // the neighbour.
                        Cell source = board.tileAt(row, col);
                        this.breakTile(
                                source.getType(),
                                parent.row,
                                parent.col,
                                false);
                    }
                    else if (cell.isType(Cell.TileType.LockerU))
                    {
                        this.collectKey(neighborRow, neighborCol);
                    }
                    else if (cell.isType(Cell.TileType.FlipOn))
                    {
                        this.breakFlipBlocker(neighborRow, neighborCol);
                    }
                    else if (cell.isType(Cell.TileType.Spider))
                    {
                        this.killSpider(neighborRow, neighborCol);
                    }
                    else
                    {
                        Cell source = board.tileAt(row, col);
                        this.breakTile(
                                source.getType(),
                                neighborRow, neighborCol, false);
                    }
                }
            }
        }

    }

    private void applyScoreLevel() {
        int score = comboStep;
        // Praise tiers are 700, 900 and 1100 and above. Any score below 700 shows nothing.
        if (score >= 1100.0F) {
            showPraise(2);
        } else if (score >= 900.0F) {
            showPraise(1);
        } else if (score >= 700.0F) {
            showPraise(0);
        }

    }

    static enum BoardState {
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
        Booster;
    }
}

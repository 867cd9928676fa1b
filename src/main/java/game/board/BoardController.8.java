package game.board;

import java.util.ArrayList;
import app.audio.SoundManager;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import util.RandomUtil;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import assets.Assets;

/**
 * Board view and turn state machine. act() advances one state per frame while input is off, and
 * most steps wait for their animation layers to go idle before moving on.
 */
public class BoardController extends Group {
    private float boardOffsetX;
    private float boardOffsetY;
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private double elapsedTime;
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    Group fruitLayer2;
    private Group backgroundLayer;
    private Group animLayer;
    private boolean isAnimating;
    private boolean animating;
    private boolean bonusFourShowing;
    private CellListGroup cellPicker = new CellListGroup();
    private double fallSpeed = 3.0;
    private GameView.NodeView boardListener = null;
    private int combo = 1;
    private boolean goalReached = false;
    private boolean isSwapBack = false;
    private boolean checkPending = false;
    private int bonusCount = 0;
    private int boostLevel = 1;
    private int comboStep = 0;
    private double boostTimer = 0.0;
    private double boostTick = 0.0;
    private double hintTimer = 0.0;
    private double ambientTimer = 0.0;
    private boolean dirty = false;
    private BoardState lastState = BoardState.None;
    public boolean canInput = false;
    private boolean boosterUsed = false;
    private boolean checkPending2 = false;
    private int turnCount = 0;
    private int comboCount2 = 0;
    private ArrayList<GridPosition> fallingCells = new ArrayList<>();
    private Board board;
    private final SoundManager soundPlayer;
    private double stateTimer;
    private double idleTime;
    private boolean exitRequested;
    private BoardState state;


    @Override
    public void act(float delta) {

        // While the player can give input the whole state machine is frozen, including child
        // actions, because super.act is only reached inside this branch.
        if  (!this.canInput ) {

            // Automatic moves after the goal is reached run at double speed.
            if (this.state == BoardState.AutoMove) {

                delta *= 2.0F;

            }




            // Child actions get the scaled delta, so during AutoMove animations also play at
            // double speed.
            super.act(delta);
            if (this.state == BoardState.Wait) {
                this.idleTime += (double)delta;
                // The hint fires after five seconds idle, but never while a level objective is
                // active, because then showLevelMessage guides the player instead.
                if (this.idleTime >= 5.0 && !this.board.levelState.hasObjective) {
                    this.idleTime = 0.0;
                    this.showHint();
                }

                this.hintTimer -= (double)delta;
                if (this.hintTimer <= 0.0) {
                    this.animateArrows();
                    // After the first arrow animation it repeats every 15 seconds. The timer
                    // starts at zero, so the first call happens on the first Wait frame.
                    this.hintTimer = 15.0;
                }

                this.elapsedTime += (double)delta;
                if (this.elapsedTime >= this.fallSpeed) {
                    this.elapsedTime = 0.0;
                    // The next pulse comes after a random 1.5 to 2.5 seconds, so idle pulses don't
                    // fall into a fixed rhythm.
                    this.fallSpeed = (double) RandomUtil.range(1.5F, 2.5F);
                    this.pulseRandomItem();
                }
            } else if (this.state == BoardState.Match) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.05000000074505806) {
                    this.resolveMatches();
                    this.stateTimer = 0.0;
                    this.state = BoardState.Effect;
                }
            } else if (this.state == BoardState.Effect && !this.fruitLayer2.Y0() && !this.animLayer.Y0()) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.05000000074505806) {
                    this.board.settleBoard();
                    this.playMatchAnimations();
                    this.stateTimer = 0.0;
                    this.state = BoardState.Fall;
                }
            } else if (this.state == BoardState.Fall && !this.fruitLayer2.Y0()) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.05000000074505806) {
                    // Resolving pending blocks can create new effects, so the machine loops
                    // Effect, Fall, Effect until nothing more is pending.
                    if (this.resolvePendingBlocks()) {
                        this.stateTimer = 0.0;
                        this.state = BoardState.Effect;
                    } else {
                        this.stateTimer = 0.0;
                        this.state = BoardState.AfterFall;
                    }
                }
            } else if (this.state == BoardState.AfterFall) {
                // Once the goal is reached, coin collection and scarab moves are skipped unless a
                // check is still pending.
                if (this.goalReached && !this.checkPending) {
                    this.state = BoardState.CheckBoard;
                } else if (this.collectCoin()) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.Effect;
                } else {
                    // moveScarabs returns 1 when fruits climb and need to finish animating, 2 when
                    // new effects need settling, and anything else when nothing moved.
                    int moveResult = this.moveScarabs();
                    if (moveResult == 1) {
                        this.state = BoardState.MoveFruitClimb;
                    } else if (moveResult == 2) {
                        this.state = BoardState.Effect;
                    } else {
                        this.state = BoardState.CheckBoard;
                    }
                }
            } else if (this.state == BoardState.MoveFruitClimb && this.fruitLayer2.getChildren().size == 0) {
                this.state = BoardState.CheckBoard;
            } else if (this.state == BoardState.CheckBoard) {
                this.stateTimer += (double)delta;
                // The threshold is zero, so the check runs on the first frame. stateTimer can be
                // negative after the bonus callback sets it to -1.
                if (this.stateTimer >= 0.0) {
                    this.cellPicker = this.board.findMatches(true);
                    if (!this.cellPicker.isEmpty()) {
                        // Cascade matches have no swapped pair, so both positions are set to the
                        // (-1, -1) sentinel.
                        this.selectedCell = this.secondCell = new GridPosition(-1, -1);
                        // Each cascade raises the combo. PrepareWait puts it back to 1 when the
                        // board settles.
                        ++this.combo;
                        this.stateTimer = 0.0;
                        this.state = BoardState.Match;
                    } else if (this.board.findAllMatches().isEmpty()) {
                        this.stateTimer = 0.0;
                        this.state = BoardState.RefreshBoard;
                    } else {
                        this.stateTimer = 0.0;
                        this.state = BoardState.PrepareWait;
                    }
                }
            } else if (this.state == BoardState.RefreshBoard) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.20000000298023224) {
                    this.stateTimer = 0.0;
                    // If the shuffle fails before the goal, the level is lost through RefreshFail.
                    // After the goal, the game just finishes.
                    if (this.shuffleBoard()) {
                        this.state = BoardState.RefreshBoardBegin;
                        this.soundPlayer.playSound(SoundManager.SoundEffect.RefreshBoard);
                    } else if (!this.goalReached) {
                        this.state = BoardState.RefreshFail;
                    } else {
                        this.stateTimer = 0.0;
                        this.state = BoardState.Finish;
                    }
                }
            } else if (this.state == BoardState.RefreshBoardBegin) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.5 && this.fruitLayer2.getChildren().size == 0) {
                    this.dropFruits();
                    this.stateTimer = 0.0;
                    this.state = BoardState.RefreshBoardFinish;
                }
            } else if (this.state == BoardState.RefreshBoardFinish) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.30000001192092896 && this.fruitLayer2.getChildren().size == 0) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.PrepareWait;
                    this.soundPlayer.playSound(SoundManager.SoundEffect.RefreshBoardComplete);
                }
            } else if (this.state == BoardState.RefreshFail) {
                this.stateTimer += (double)delta;
                // The machine stays in RefreshFail until a listener is set, so the failure is
                // never dropped silently.
                if (this.stateTimer >= 0.30000001192092896 && this.boardListener != null) {
                    this.boardListener.invalidate();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.PrepareWait) {
                this.stateTimer = 0.0;
                this.combo = 1;
                this.checkPending = false;
                // Whether the last turn changed the board is captured and cleared here, so
                // start(), door flips and spider moves happen once per changed turn.
                boolean wasDirty = this.dirty;
                this.dirty = false;
                if (!this.goalReached) {
                    // An exit request ends the machine here and drops new items instead of handing
                    // control back to the player.
                    if (this.exitRequested) {
                        this.exitRequested = false;
                        this.state = BoardState.None;
                        this.dropNewItems();
                    } else {
                        if (this.boardListener != null && wasDirty && !this.boosterUsed) {
                            this.boardListener.start();
                        }

                        this.applyScoreLevel();
                        this.comboStep = 0;
                        // A booster stopped user moves, so the machine parks in StopUserMove and
                        // pauses the listener until the goal is reached.
                        if (this.boosterUsed) {
                            this.state = BoardState.StopUserMove;
                            if (this.boardListener != null) {
                                this.boardListener.pause();
                            }
                        } else {
                            boolean handled;
                            // checkPending2 skips the blocker and skeleton specials for one turn.
                            // This path uses boardListener without a null check.
                            if (this.checkPending2) {
                                this.checkPending2 = false;
                                this.boardListener.clear();
                                handled = false;
                            } else {
                                // Both specials are attempted. The skeleton throw runs even when
                                // the toxic blocker special already handled the turn.
                                handled = this.tryToxicBlockerSpecial();
                                if (this.trySkeletonThrow()) {
                                    handled = true;
                                }
                            }

                            if (!handled) {
                                if (wasDirty) {
                                    this.flipDoors();
                                    this.moveSpiders();
                                }

                                this.state = BoardState.Wait;
                                this.turnCount = 0;
                                this.comboCount2 = 0;
                                // This single level and stage always forces a guided objective on.
                                if (this.board.level.level == 274 && this.board.level.stage == 2) {
                                    this.board.levelState.hasObjective = true;
                                }

                                if (this.board.levelState.hasObjective) {
                                    this.showLevelMessage();
                                }
                            }
                        }
                    }
                } else {
                    this.comboStep = 0;
                    this.state = BoardState.AutoMove;
                }
            } else if (this.state == BoardState.AutoMove) {
                this.stateTimer += (double)delta;
                if (this.stateTimer >= 0.05000000074505806) {
                    // isSwapBack means a bonus round just ended. Before leftover specials are
                    // counted, the fruit layer must be idle and any special cells must be
                    // activated.
                    if (this.isSwapBack) {
                        if (!this.fruitLayer2.Y0()) {
                            if (this.activateSpecialCells()) {
                                this.stateTimer = 0.0;
                                this.state = BoardState.Effect;
                            } else {
                                if (this.bonusCount > 0) {
                                    this.fallingCells = this.board.findMovableSpecials();
                                    // The bonus count is capped at the number of movable specials.
                                    // For example, a count of 5 with 3 specials left becomes 3.
                                    if (this.bonusCount > this.fallingCells.size()) {
                                        this.bonusCount = this.fallingCells.size();
                                    }
                                } else {
                                    this.fallingCells.clear();
                                }

                                this.isSwapBack = false;
                            }
                        }
                    } else if (this.bonusCount > 0) {
                        this.soundPlayer.playSound(SoundManager.SoundEffect.MoveRemain);
                        if (this.boardListener != null) {
                            // The listener frame shows one step for every four bonus moves. For
                            // example, bonusCount 9 gives frame 2.
                            this.boardListener.setFrame(this.bonusCount / 4, new GameView.Runnable2() {
                                @Override
                                public void run() {
                                    BoardController.this.explodeRandomCells();
                                    if (BoardController.this.bonusCount == 0) {
                                        // A negative timer adds one extra second before the 0.05
                                        // threshold, giving the last explosions time to play.
                                        BoardController.this.stateTimer = -1.0;
                                        BoardController.this.isSwapBack = true;
                                        // The callback may run after forceFinish, so it must not
                                        // pull the machine back out of Finish.
                                        if (BoardController.this.state != BoardState.Finish) {
                                            BoardController.this.state = BoardState.AutoMove;
                                        }
                                    }

                                }
                            });
                        }

                        this.stateTimer = 0.0;
                        // RandomSpecial has no branch in act(), so the machine idles there until
                        // the listener callback moves it back to AutoMove.
                        if (this.state != BoardState.Finish) {
                            this.state = BoardState.RandomSpecial;
                        }
                    } else {
                        this.stateTimer = 0.0;
                        this.state = BoardState.Finish;
                    }
                }
            } else if (this.state == BoardState.Finish) {
                this.stateTimer += (double)delta;
                // Finish waits for the praise and effect layer to empty, so the end-of-level
                // overlay doesn't cover a running praise.
                if (this.stateTimer >= 0.30000001192092896 && !this.backgroundLayer.Y0() && this.boardListener != null) {
                    this.boardListener.stop();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.StopUserMove) {
                if (this.goalReached) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.AutoMove;
                }
            }

            // A boost above level 1 shakes fruits about every 0.07 seconds until boostTimer runs
            // out, then drops back to 1.
            if (this.boostLevel > 1) {
                this.boostTimer -= (double)delta;
                if (this.boostTimer <= 0.0) {
                    this.boostLevel = 1;
                }

                this.boostTick += (double)delta;
                if (this.boostTick > 0.07000000029802322) {
                    this.boostTick = 0.0;
                    this.shakeFruits();
                }
            }

            this.ambientTimer -= (double)delta;
            if (this.ambientTimer <= 0.0) {
                this.idleStep();
                this.ambientTimer = (double)RandomUtil.range(1.3F, 2.0F);
            }

            BoardState current = this.state;
            if (current != this.lastState) {
                this.lastState = current;
            }

        }
    }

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

    public void setListener(GameView.NodeView listener) {
        this.boardListener = listener;
    }





    public boolean canSwap() {
        // In a guided objective, swaps are restricted to the scripted pair at chainIndex. Once the
        // script is exhausted, any swap is allowed.
        if (this.board.levelState.hasObjective && !this.board.levelState.isExtra) {
            if (this.board.levelState.isHidden) {
                return false;
            }
            int index = this.board.levelState.chainIndex;
            if (index < this.board.levelState.cellGroups.size()) {
                // Only the expected pair of cells may be swapped, in either order.
                MatchList pair = (MatchList)this.board.levelState.cellGroups.get(index);
                // This reads entries 0 and 1, so each scripted group must hold at least two
                // positions.
                return pair.get(0).sameAs(this.selectedCell) && pair.get(1).sameAs(this.secondCell) || pair.get(1).sameAs(this.selectedCell) && pair.get(0).sameAs(this.secondCell);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * This starts at CheckBoard, so matches already on the starting board resolve before the first
     * player move. It also stores the board's resting position for later shakes.
     */
    public void beginRound() {
        this.turnCount = 1;
        this.comboCount2 = 1;
        this.state = BoardState.CheckBoard;
        this.boosterUsed = false;
        this.boardOffsetX = this.getX();
        this.boardOffsetY = this.getY();
    }





    /**
     * This counts inactive specials inside the visible viewSize square window that are either
     * icon_special tiles or stacked more than once.
     */
    public int countSpecials() {
        int columnEnd = this.board.viewLeft + this.board.viewSize;
        int count = 0;

        for(int column = this.board.viewLeft; column < columnEnd; ++column) {
            int rowEnd = this.board.viewTop + this.board.viewSize;

            for(int row = this.board.viewTop; row < rowEnd; ++row) {
                Cell cell = this.board.tileAt(column, row);
                // tileAt must return a non-null cell for every position in the view window.
                if (Cell.isSpecial(cell.getType()) && !cell.active && (cell.isType(Cell.TileType.icon_special) || cell.stackCount > 1)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Arrows are placed only when the mission collects power. Each path needs at least two
     * positions, because the last step sets the arrow direction.
     */
    public void addFallArrows(Group parent) {
        if (this.board.level.getCurrentMission().collectPower > 0 || this.board.level.getCurrentMission().collectPower2 > 0) {
            int pathCount = this.board.level.paths.size();

            for(int i = 0; i < pathCount; ++i) {
                ArrayList<GridPosition> path = this.board.level.paths.get(i);
                int lastRow = path.get(path.size() - 1).row;
                int lastCol = path.get(path.size() - 1).col;
                TextureImage arrow = new TextureImage(Assets.instance().getRegion("fall_arrow"));
                arrow.setTouchable(Touchable.disabled);
                arrow.setOrigin(1);
                arrow.setName("fall_arrow");
                // The row index maps to x and the column to y, with y flipped so column 0 is at
                // the top. Cells are 70 units square.
                float arrowX = (float)lastRow * 70.0F + (70.0F - arrow.getWidth()) / 2.0F;
                float arrowY = (float)(this.board.height - 1 - lastCol) * 70.0F + (70.0F - arrow.getWidth()) / 2.0F;
                int rowStep = path.get(path.size() - 2).row - path.get(path.size() - 1).row;
                float offsetX;
                float offsetY;
                // Point the arrow along the last step of the path and let it bob in that direction.
                if (path.get(path.size() - 2).col - path.get(path.size() - 1).col <= 0) {
                    if (rowStep > 0) {
                        arrow.setRotation(-90.0F);
                        arrowX = (float)lastRow * 70.0F - arrow.getWidth() / 2.0F - 16.0F;
                        offsetX = arrow.getWidth() / 5.0F;
                        offsetY = 0.0F;
                    } else if (rowStep >= 0) {
                        arrowY = (float)(this.board.height - 1 - lastCol) * 70.0F - arrow.getHeight() / 2.0F - 16.0F;
                        offsetX = 0.0F;
                        offsetY = arrow.getHeight() / 5.0F;
                    } else {
                        arrow.setRotation(90.0F);
                        arrowX = (float)(lastRow + 1) * 70.0F - arrow.getWidth() / 2.0F + 13.0F;
                        offsetX = -arrow.getWidth() / 5.0F;
                        offsetY = 0.0F;
                    }
                } else {
                    arrow.setRotation(180.0F);
                    arrowY = (float)(this.board.height - 1 - lastCol + 1) * 70.0F - arrow.getHeight() / 2.0F + 5.0F;
                    offsetX = 0.0F;
                    offsetY = -arrow.getHeight() / 5.0F;
                }

                arrow.setPosition(arrowX, arrowY);
                // An arrow pushed left of the board is clamped to x = -25 so it stays partly
                // visible.
                if (arrowX < 0.0F) {
                    arrow.setPosition(-25.0F, arrowY);
                }

                // The arrow moves out over 0.4 seconds and snaps back over 0.1 seconds, one fifth
                // of its size along its facing.
                arrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(offsetX, offsetY, 0.4F), Actions.moveBy(-offsetX, -offsetY, 0.1F))));
                parent.addActor(arrow);
            }

        }
    }

    public void showPraise(final int kind) {
        // Only one praise shows at a time. A request made during another is retried every 0.5
        // seconds until the current one ends.
        if (this.isAnimating) {
            this.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    BoardController.this.showPraise(kind);
                }
            })));
        } else {
            final Group praiseGroup = new Group();
            praiseGroup.setY((float)(this.board.height - 1 - (this.board.viewTop + 2)) * 70.0F);
            Actor praise = null;
            if (kind == 0) {
                if (this.boardListener != null) {
                    this.boardListener.setLayer(1);
                }

                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.instance().getRegion("txt_awesome"));
                this.isAnimating = true;
            } else if (kind == 1) {
                if (this.boardListener != null) {
                    this.boardListener.setLayer(2);
                }

                this.isAnimating = true;
                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.instance().getRegion("txt_good"));
            } else if (kind == 2) {
                if (this.boardListener != null) {
                    this.boardListener.setLayer(3);
                }

                this.isAnimating = true;
                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.instance().getRegion("txt_perfect"));
            } else if (kind == 4) {
                // Kind 4 returns before anything is built, so bonusFourShowing is never cleared by
                // this method.
                return;
            }

            // Kind 3 reaches here with praise still null, so it relies on praise being assigned
            // before this point.
            praise.setOrigin(1);
            praise.setScale(0.0F);
            praise.setX((this.board.viewLeft + this.board.viewSize / 2.0F) * 70.0F - praise.getWidth() / 2.0F);
            if (kind == 3) {
                praiseGroup.setY(praiseGroup.getY() - praise.getHeight() / 2.0F);
            }

            // The special kinds stay on screen 0.8 seconds instead of 0.5.
            float holdTime = kind != 3 && kind != 4 ? 0.5F : 0.8F;
            praise.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.delay(holdTime), Actions.alpha(0.0F, 0.3F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    praiseGroup.remove();
                    if (kind == 3) {
                        BoardController.this.animating = false;
                    } else if (kind == 4) {
                        BoardController.this.bonusFourShowing = false;
                    }

                    // isAnimating is cleared only when the fade finishes, which releases any
                    // queued praise.
                    BoardController.this.isAnimating = false;
                }
            })));
            praiseGroup.addActor(praise);
            this.backgroundLayer.addActor(praiseGroup);
            if (kind == 3) {
                AnimatedActor effect = new AnimatedActor("effects/congra.xml", Assets.instance());
                this.backgroundLayer.addActor(effect);
                effect.resetAnimation();
            }

        }
    }

    public void forceFinish() {
        this.stateTimer = 0.0;
        this.state = BoardState.Finish;
    }

    public void resumeMoves() {
        // This only clears the goal while a booster stop is active, so StopUserMove doesn't jump
        // into AutoMove.
        if (this.boosterUsed && this.goalReached) {
            this.goalReached = false;
        }

    }

    public void stopUserMove() {
        this.boosterUsed = true;
        // The booster flag is always recorded. The state only changes at once from Wait. In other
        // states, PrepareWait applies it at the end of the turn.
        if (!this.goalReached && this.state == BoardState.Wait && this.boardListener != null) {
            this.state = BoardState.StopUserMove;
            this.boardListener.pause();
        }

    }
}

/*
 * Runs one level of a match-three board as a scene2d Group. buildBoard draws the static board art
 * and fills six child layers with cell views, and its touch listener turns a drag into a model
 * swap that either starts the Swap and Match states or is undone at once. From there act() runs
 * resolveMatches, then Board.settleBoard with playFallAnimations, frozen-cell cleanup, power and
 * scarab collection and CheckBoard, looping through cascades until no group is left and the turn
 * ends in PrepareWait. Removals from matches, blasts, boosters and bonus rounds go through
 * removeJewelAt, which lets ice, chains, super chains and layered blockers absorb a hit before the
 * jewel itself is cleared and its neighbours and specials are set off. The model changes at once
 * while views catch up through actions, so most states wait for fruitLayer2 and animLayer to
 * empty, and goal, score and tutorial events go to the GameView.BoardListener given to
 * setListener.
 */
package game.board;

import app.audio.SoundManager;
import app.audio.SoundManager.SoundEffect;
import app.dialogs.MessageDialog;
import app.game.Board;
import app.game.Cell;
import app.game.Cell.BonusKind;
import app.game.Cell.TileType;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.LevelManager;
import app.game.MatchList;
import app.thunder.AnimatedEffect;
import app.thunder.BombExplosion;
import app.thunder.LightningEffect;
import app.thunder.LightningLine;
import app.thunder.SmallBombExplosion;
import app.thunder.ThunderEffect;
import app.thunder.ThunderHorizontal;
import app.thunder.ThunderStorm;
import app.thunder.ThunderVertical;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import game.scene.Assets;
import game.scene.FileUtils;
import game.scene.GameConfig;
import sprite.SpriteAnimation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Board view and turn state machine for one level. It owns one sprite per cell in jewelGrid and
 * tileSprites, indexed [x][y], and keeps them in step with the Board model whenever a cell is
 * reset, swapped or emptied; cells are read through board.tileAt. The swap pair is kept in
 * selectedCell and secondCell, where a row of -1 marks that no swapped pair is in play.
 *
 * act() advances one state per frame while input is off, and most steps wait for their animation
 * layers to go idle before moving on.
 */
public class BoardController extends Group
{
    /**
     * Resting position of the board, saved by beginRound and runCycleAnimation. The shake in
     * pushJewelsAway starts 4 units left of it, and its end callback puts the board back at this
     * position.
     */
    private float boardOffsetX;
    private float boardOffsetY;
    private GridPosition selectedCell;
    private GridPosition secondCell;
    /**
     * Seconds spent in Wait since the last shine pulse. act compares it with pulseInterval and
     * calls pulseRandomItem when it is reached, then zeroes it.
     */
    private double elapsedTime;
    /**
     * Background bonus sprites. getTileView(x, y, false) reads this grid, and breakKeyOrBackplane
     * and updateTileSprite set an entry to null once its bonus is gone, so a null entry means the
     * cell shows no bonus art.
     */
    private BoardCell[][] tileSprites;
    /**
     * getTileView(x, y, true) reads this grid. Swaps, scarab climbs, shuffles and falls move
     * entries together with the model, so each view stays at the index of the cell whose tile it
     * shows.
     */
    private BlockerView[][] jewelGrid;
    /**
     * Scratch grid for playFallAnimations. Each falling view is recorded at its landing cell, and
     * the grid is copied into jewelGrid once every path has been queued.
     */
    private BlockerView[][] fruitGrid;

    // --- View layers (draw order: baseLayer < fruitLayer < effectLayer < fruitLayer2 < popupLayer < animLayer) ---
    private Group baseLayer;
    /**
     * Resting jewel and blocker views. Blocked cells are kept at the front of its child list in
     * row order (see buildBoard and linkFruitToGroup), so they draw beneath ordinary jewels.
     */
    Group fruitLayer;
    /**
     * Holds break particles, super-chain links, hint arrows, the tutorial blur and lifted tutorial
     * cells. It draws above resting jewels and below moving ones.
     */
    private Group effectLayer;
    /**
     * Views in motion, glows and CountdownActors. Several states wait for this layer to be empty,
     * so any actor added here holds the turn until it leaves. Landing callbacks move views back to
     * fruitLayer for that reason.
     */
    Group fruitLayer2;
    /**
     * Score labels and praise banners. The Finish state waits for this layer to empty before
     * reporting the end of the level.
     */
    private Group popupLayer;
    /**
     * Effect actors (thunder, explosions, lightning, area storms). The Effect state does not
     * settle the board until this layer has no children.
     */
    private Group animLayer;
    /**
     * True while a praise banner is on screen. showPraise reschedules itself every 0.5 s while it
     * is set, so praises queue instead of overlapping.
     */
    private boolean praiseShowing;
    /**
     * Current tutorial dialog. showLevelMessage replaces it, and applyNextStep removes it when the
     * step is done.
     */
    private MessageDialog bannerView;

    private boolean animating;
    private boolean bonusFourShowing;
    /**
     * Groups being resolved this turn, from linkGroups after a swap or findGroups in CheckBoard.
     * activateNeighbors and activateSpecial check it so that cells of the current match are not
     * hit a second time.
     */
    private CellListGroup matchGroups = new CellListGroup();
    /**
     * Seconds between shine pulses in Wait. It starts at 3 and is then redrawn from 1.5 to 2.5
     * after each pulse.
     */
    private double pulseInterval = 3.0;
    /**
     * Cells of the current hint as returned by Board.findMatches. clearHint and showHint touch
     * only the first two entries.
     */
    private MatchList hintCells = new MatchList();
    /**
     * Receives goal, score and effect events. Many calls are null-checked, but the blast and
     * strike methods, the PrepareWait skip path and the touch listener call it directly, so it
     * must be set before play.
     */
    private GameView.BoardListener boardListener = null;
    /**
     * Score multiplier for the current turn. It is 1 after PrepareWait, and CheckBoard adds one
     * for each cascade it finds, so the third group set of a turn scores at combo 3.
     */
    private int combo = 1;
    private boolean hasPendingMatch = false;
    /**
     * In AutoMove, true means specials already on the board must be set off before bonus moves are
     * counted. startMove sets it, and so does the bonus-round callback after the last pick.
     */
    private boolean specialsPending = false;
    /**
     * Set by lockInput and cleared in PrepareWait. In AfterFall with goalReached set, a false
     * value sends the machine straight to CheckBoard without collecting powers or moving scarabs.
     */
    private boolean checkPending = false;
    /**
     * Bonus moves left to turn into specials in AutoMove. It is capped at the number of plain
     * jewels, and makeRandomSpecials lowers it once per pick.
     */
    private int bonusCount = 0;
    private int comboCount = 0;
    /**
     * Score multiplier from the Power effect: 2 while boosted, 1 otherwise. act drops it back to 1
     * when boostTimer runs out.
     */
    private int boostLevel = 1;
    private int turnScore = 0;
    /**
     * Seconds of boost left. act counts it down only while boostLevel is above 1.
     */
    private double boostTimer = 0.0;
    /**
     * Time since the last boost shake. Once it passes 0.07 s, act shakes the jewels and zeroes it.
     */
    private double boostTick = 0.0;
    /**
     * Countdown to the next hint-arrow animation in Wait.
     */
    private double hintTimer = 0.0;
    /**
     * Countdown to idleStep. It stays at Double.MAX_VALUE until buildBoard seeds it with 5 to 7
     * seconds, so nothing fires before the board exists.
     */
    private double ambientTimer = 0.0;
    /**
     * Set when a swap made a match. PrepareWait reads and clears it: the listener hears
     * onTurnEnded, and doors and spiders move, only after a real move.
     */
    private boolean dirty = false;
    private BoardController.BoardState lastState = BoardController.BoardState.None;
    /**
     * When true, act does nothing at all, including running child actions.
     */
    public boolean paused;
    /**
     * Set from outside when the level goal is met. PrepareWait then goes to AutoMove instead of
     * Wait.
     */
    public boolean goalReached = false;
    /**
     * Set by stopUserMove. PrepareWait then goes to StopUserMove and pauses through the listener
     * instead of waiting for input.
     */
    private boolean boosterUsed;
    /**
     * Set after the view is positioned by runCycleAnimation. The next PrepareWait skips the toxic
     * spread and skeleton throw once and tells the listener.
     */
    private boolean skipSpecialsOnce;
    /**
     * Zero allows one toxic spread at the next PrepareWait. Hitting a toxic blocker raises it, a
     * spread or booster sets it to 1, and entering Wait resets it to 0.
     */
    private int toxicSpreadBlocks;
    /**
     * Zero allows one skeleton ice throw at the next PrepareWait. A skeleton hit raises it, a
     * throw or booster sets it to 1, and entering Wait resets it to 0.
     */
    private int skeletonThrowBlocks;
    /**
     * When true, dropNewItems sends its items to board.pendingMatches positions before picking
     * random cells.
     */
    private boolean isHintShown;
    /**
     * Index d gives the offset (neighborDx[d], neighborDy[d]): (0,1), (-1,0), (0,-1), (1,0), the
     * four orthogonal neighbours used by activateNeighbors and tryToxicBlockerSpecial.
     */
    private int[] neighborDx = {0, -1, 0, 1};
    private int[] neighborDy = {1, 0, -1, 0};
    /**
     * Model this view mirrors. Positions pass as (row, col), where row is the first grid index and
     * is drawn at x = row * 70, and col is drawn at y = (height - 1 - col) * 70, so larger col
     * values sit lower on screen.
     */
    private Board board;
    private final SoundManager soundPlayer;
    /**
     * Time spent in the current state, zeroed on most transitions. The bonus-round callback sets
     * it to -1, so the next AutoMove step waits 1.05 s instead of 0.05 s.
     */
    private double stateTimer;
    /**
     * Seconds in Wait without input. At 5 s, act shows a hint, and clearHint zeroes it.
     */
    private double idleTime;
    /**
     * Set by lockInput and cleared by enterPrepareWait. showHint does nothing while it is set, and
     * a failed swap returns to Wait only when it is clear.
     */
    private boolean inputLocked = false;
    /**
     * When true at PrepareWait, the turn does not go to Wait: the state becomes None and
     * dropNewItems flies the dropList items onto the board.
     */
    private boolean exitRequested;
    /**
     * Current state of the turn machine driven by act.
     */
    private BoardController.BoardState state;
    /**
     * Plain jewels still available to become bonus specials. makeRandomSpecials removes each pick,
     * so a cell is never chosen twice.
     */
    private ArrayList<GridPosition> bonusTargets = new ArrayList<>();
    /**
     * Actors that dropNewItems flies onto board cells. Each entry is cast to TextureImage, and the
     * list is cleared after they are queued.
     */
    private ArrayList<Actor> dropList;
    /**
     * Particle templates by name. Jewel breaks look up the key tile type name + "_dis", so every
     * matchable type needs an entry here.
     */
    Hashtable<String, ParticleEffect> breakEffects;
    /**
     * Template for the cloud sprites. Each blast copies it into a fresh SpriteAnimation.
     */
    private SpriteAnimation cloudSprite;
    /**
     * Full-screen blur placed behind the tutorial dialog by showLevelMessage and taken away by
     * applyNextStep.
     */
    private TexturedSprite blurBackground;

    /**
     * Loads the shared particle effects, cloud and blur art and sizes the group at 70 units per
     * cell. Layers and grids are created later by buildBoard, which must run before act or any
     * break method, because they all use them.
     */
    public BoardController(Board board)
    {
        this.board = board;
        // The sound manager comes from the running application listener, so this cast fails unless
        // that listener is the game's core class.
        soundPlayer = ((com.cyrira.ru.jewelsancienttemple.GameCore) Gdx.app.getApplicationListener()).getSoundManager();
        stateTimer = 0.0;
        idleTime = 0.0;
        boosterUsed = false;
        exitRequested = false;
        // Keeps idleStep from firing until buildBoard gives the timer a real value.
        ambientTimer = Double.MAX_VALUE;
        hintTimer = 2.0;
        dropList = new ArrayList<>();
        isHintShown = false;
        breakEffects = new Hashtable<>();

        // The six "TypeN_dis" names serve plain jewel breaks, and the others serve the matching
        // blocker and layer breaks by name.
        for (String name : Arrays.asList(new String[]{"Type1_dis", "Type2_dis", "Type3_dis", "Type4_dis", "Type5_dis",
                "Type6_dis", "celltype_break", "Box_break", "blocker_break", "ice_break", "superchain_break",
                "superchain_final_break", "findkey_break", "flipblocker_break", "bigblocker_break",
                "blocker_special_break", "chain_break", "color_locker_break"}))
        {
            ParticleEffect particle = new ParticleEffect();
            // Each effect is loaded once here. The break methods wrap the stored ParticleEffect in
            // a new AnimatedActor every time instead of reloading it.
            particle.load(Gdx.files.internal("effects/" + name + ".xml"), Assets.getMainEffectPak());
            breakEffects.put(name, particle);
        }

        cloudSprite = FileUtils.createSprite("thunder_cloud", "cloud");
        blurBackground = new TexturedSprite(Assets.getDialogScreenPak().findRegion("blur"));
        blurBackground.setPosition(0.0F, 0.0F);
        blurBackground.setSize(800.0F, 1344.0F);
        stateTimer = 0.0;
        state = BoardController.BoardState.Init;
        // Board size in local units, 70 per cell. For example, a 9 by 9 board is 630 by 630.
        setSize(board.width * 70.0F, board.height * 70.0F);
    }

    /**
     * Stops the hint wobble and forgets the hint. touchDragged calls it when no tutorial objective
     * is active, so a drag cancels any hint on screen.
     */
    private void clearHint()
    {
        // Zeroing idleTime restarts the five-second countdown in act before the next hint.
        idleTime = 0.0;

        // Only the first two hint cells, the pair the hint wobbled, are reset to normal rotation
        // and colour.
        for (int i = 0; i < hintCells.size() && i <= 1; i++) {
            Actor tile = getTileView(hintCells.get(i).row,
                    hintCells.get(i).col, true);

            if (tile instanceof BlockerView)
            {
                tile.clearActions();
                tile.setRotation(0.0F);
                tile.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        // The list is emptied even if fewer than two entries had views.
        hintCells.clear();
    }

    /**
     * Applies one hit to a cell whose size counts remaining blocker layers. kind is the tile type
     * of the hitting cell and is checked by the colour lockers, and force skips the locked flag.
     * Each hit lowers size by one, plays a type-specific effect and notifies the listener, and at
     * size 0 the blocker is cleared from the model and jewelGrid, except pyramids, which turn into
     * PyramidOn.
     */
    private void breakTile(Cell.TileType kind, int row, int col, boolean force) {
        Cell cell = board.tileAt(row, col);

        // The locked flag, set below on the first hit, keeps a second hit in the same pass from
        // landing unless forced. Large blockers take every hit regardless.
        if (cell.size > 0 && (force || !cell.locked || cell.isLarge()))
        {
            // Worked case: a ColorLocker whose bundle holds Type2 and Type5 ignores a hit from a
            // Type1 match. An SLocker accepts only its bundleType or sqEmpty, which removeJewelAt
            // and startEffectSequence pass for direct hits.
            if ( //Если ячейка заперта
                    (cell.isType(Cell.TileType.ColorLocker) ||
                     cell.isType(Cell.TileType.BigSLocker)) && !cell.bundle.contains(kind) ||
                    cell.isType(Cell.TileType.SLocker) && kind != Cell.TileType.sqEmpty &&
                            cell.bundleType != kind)
            {
                return;
            }

            // Each accepted hit scores 30 * combo * boostLevel, so the second cascade of a normal
            // turn shows 60.
            showScorePopup(combo * 30 * boostLevel, row, col, Cell.TileType.icon_special);
            cell.locked = true;

            Actor tile = getTileView(row, col, true);
            // The branches below read size after this decrement, so size == 0 in them means this
            // hit was the last one.
            cell.size--;

            if (cell.isType(Cell.TileType.blocker))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakBoxWood);
                AnimatedActor effect = new AnimatedActor(breakEffects.get("blocker_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
                // Adding a CountdownActor to fruitLayer2 makes the states that wait for that layer
                // to empty wait for it too.
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.addActor(countdown);
                if (boardListener != null)
                {
                    boardListener.onBlockerBroken(tile);
                }
            }
            else if (cell.isType(Cell.TileType.Box))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakPottery);
                AnimatedActor effect = new AnimatedActor(breakEffects.get("Box_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.addActor(countdown);
                if (boardListener != null)
                {
                    boardListener.onBoxCleared(tile);
                }
            }
            else if (cell.isType(Cell.TileType.BigLocker))
            {
                // BigLocker, Skeleton, ColorLocker, Boat and BigSLocker clear locked again, so
                // each can take several hits in one pass.
                cell.locked = false;

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.GetGold);
                    // The big locker's icon child pops one lock, and the listener receives the
                    // popped actor.
                    LockerBoard lockerBoard = (LockerBoard)((BlockerView)tile).findChildByTag("ICON_TAG");
                    boardListener.onBigLockerHit(lockerBoard.popLocker());

                    if (cell.size == 0)
                    {
                        AnimatedActor effect = new AnimatedActor(breakEffects.get("bigblocker_break"));
                        effect.setPosition((row + 0.5F) * 70.0F,
                                ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                        effectLayer.addActor(effect);
                        effect.resetAnimation();
                        CountdownActor countdown = new CountdownActor();
                        fruitLayer2.addActor(countdown);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.ToxicBlockerSpecial))
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakToxic);
                AnimatedActor effect = new AnimatedActor(breakEffects.get("blocker_special_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.addActor(countdown);
                // Breaking a toxic blocker this turn blocks the toxic spread at the next
                // PrepareWait.
                ++toxicSpreadBlocks;
                if (boardListener != null)
                {
                    boardListener.onToxicBlockerBroken(tile);
                }
            }
            else if (cell.isType(Cell.TileType.Skeleton))
            {
                cell.locked = false;

                if (boardListener != null)
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.KillMummy);
                    SkeletonActor skeleton = (SkeletonActor)((BlockerView)tile).findChildByTag("ICON_TAG");
                    // The skeleton icon takes the hit, and the listener gets the actor that
                    // takeHit returns.
                    boardListener.onSkeletonHit(skeleton.takeHit());
                    // Hitting the skeleton this turn blocks its ice throw at the next PrepareWait.
                    ++skeletonThrowBlocks;

                    if (cell.size == 0)
                    {
                        soundPlayer.playSound(SoundManager.SoundEffect.SkeletonDie);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.Pyramid))
            {
                // A pyramid is built rather than broken: each hit adds a stage, and at size 0 it
                // becomes PyramidOn further down instead of being removed.
                soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramid);
                if (boardListener != null)
                {
                    boardListener.onPyramidBuilt(tile);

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
                // BigPyramid shows one more piece per hit on its icon child.
                pyramid.revealNext();
                if (boardListener != null)
                {
                    boardListener.onBigPyramidBuilt(tile);

                    if (cell.size == 0)
                    {
                        soundPlayer.playSound(SoundManager.SoundEffect.BuildPyramidFinish);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.ColorLocker))
            {
                cell.locked = false;
                // The hit colour leaves the bundle, so the check at the top rejects a second hit
                // of the same colour.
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
                        fruitLayer2.addActor(countdown);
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
                    // The boat card adds a rock for this hit, and the listener gets the actor
                    // addRock returns.
                    boardListener.onBoatRockCollected(boatCard.addRock(cell));

                    if (cell.size == 0)
                    {
                        CountdownActor countdown = new CountdownActor(0.5F);
                        fruitLayer2.addActor(countdown);
                        Actor boatEffect = new AnimatedEffect(
                                Assets.getMainEffectPak().createSprites("boat_dis"), 0.1F, 1
                        );
                        // The effect is centred at tile x + 70, the middle of the two cells the
                        // boat covers, and 20 units below it.
                        boatEffect.setPosition(tile.getX() + 70.0F - boatEffect.getWidth() / 2.0F, tile.getY() - 20.0F);
                        effectLayer.addActor(boatEffect);
                        // The boat sails to two cells past the right edge at 0.2 s per 70 units.
                        // For a board 560 wide with the boat at x 140, distance is 560 and the
                        // trip takes 1.6 s.
                        float distance = getWidth() + 140.0F - tile.getX();
                        // Лодка уплывает за правый край доски и удаляется
                        tile.addAction(Actions.sequence(
                                Actions.moveBy(distance, 0.0F, 0.2F * distance / 70.0F),
                                Actions.run(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                tile.remove();
                                            }
                                        }
                                )));
                        // Moving the boat to effectLayer keeps it out of fruitLayer2, so the
                        // departing boat does not hold the turn while it sails away.
                        effectLayer.addActor(tile);
                        soundPlayer.playSound(SoundManager.SoundEffect.BoatRockGoHome);
                    }
                }
            }
            else if (cell.isType(Cell.TileType.SLocker))
            {
                // SLocker cells need only the hit that passes the bundleType check above. They use
                // the wood-break particles and report to onSLockerBroken.
                soundPlayer.playSound(SoundManager.SoundEffect.GetJewelMission);
                AnimatedActor effect = new AnimatedActor(breakEffects.get("blocker_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
                CountdownActor countdown = new CountdownActor();
                fruitLayer2.addActor(countdown);
                if (boardListener != null)
                {
                    boardListener.onSLockerBroken(tile);
                }

                soundPlayer.playSound(SoundManager.SoundEffect.GetJewelMission);
            }
            else if (cell.isType(Cell.TileType.BigSLocker))
            {
                cell.locked = false;
                // As with ColorLocker, the accepted colour is taken out of bundle, so the next hit
                // of that colour is rejected.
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
                        fruitLayer2.addActor(countdown);
                    }
                }
            }

            // Only cells with a BlockerView go on to removal or refresh. Hits on a cell without a
            // view change the model only.
            if (tile instanceof BlockerView)
            {
                BlockerView blockerView = (BlockerView)tile;

                if (cell.size == 0)
                {
                    if (!cell.isType(Cell.TileType.Pyramid) &&
                            !cell.isType(Cell.TileType.BigPyramid))
                    {
                        // Уничтожить блокер
                        Cell.TileType cellType = cell.getType();

                        // These four types cover a two-by-two area anchored at (row, col), so the
                        // loops clear row and row + 1 at col and col - 1. With the anchor at
                        // (3,5), they clear (3,5), (3,4), (4,5) and (4,4).
                        if (	cell.isType(Cell.TileType.BigLocker) ||
                                cell.isType(Cell.TileType.Skeleton) ||
                                cell.isType(Cell.TileType.ColorLocker) ||
                                cell.isType(Cell.TileType.BigSLocker) ){

                            if (cell.isType(Cell.TileType.Skeleton)) {
                                // The dead skeleton's view moves to fruitLayer2 and gets no fade
                                // below, so the turn waits while it stays on that layer.
                                fruitLayer2.addActor(blockerView);
                            }

                            for (int i = row; i < row + 2; i++) {
                                for (int j = col; j > col - 2; j--) {
                                    jewelGrid[i][j] = null;
                                    board.resetCell(i, j);
                                }
                            }

                        } else if (cell.isType(Cell.TileType.Boat)){
                            jewelGrid[row][col] = null;
                            board.resetCell(row, col);
                            jewelGrid[row + 1][col] = null;
                            board.resetCell(row + 1, col);
                        } else {
                            jewelGrid[row][col] = null;
                            board.resetCell(row, col);
                        }

                        // Boat, ColorLocker and BigSLocker have already started their own leaving
                        // animations above, so they are left out of the fade here.
                        if (cellType != Cell.TileType.Skeleton &&
                                cellType != Cell.TileType.Boat &&
                                cellType != Cell.TileType.ColorLocker &&
                                cellType != Cell.TileType.SLocker &&
                                cellType != Cell.TileType.BigSLocker)
                        {
                            blockerView.playFadeOut();
                        }
                    }
                    else
                    {
                        // A finished pyramid keeps its cell: the view is refreshed and the cell
                        // becomes PyramidOn, which activateNeighbors and the stretch rules treat
                        // as a fixed feature.
                        blockerView.refresh(cell);
                        cell.init(Cell.TileType.PyramidOn);
                    }

                    // Clearing a blocker may complete a goal, so the listener is told when the
                    // model reports idle.
                    if (board.isBoardIdle(true))
                    {
                        if (boardListener != null)
                        {
                            boardListener.onBoardIdle();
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

    /**
     * Hits the background layer of a FindKey or RockBackplane cell once: it plays the matching
     * particles, lowers bonusLevel and updates or removes the background sprite. When a FindKey
     * group's last cell clears, the group's key goes to the listener. It returns false on every
     * path.
     */
    private boolean breakKeyOrBackplane(int row, int col)
    {
        Cell cell = board.tileAt(row, col);

        // Other bonus kinds, or a bonusLevel already at 0, leave the cell untouched.
        if (cell.bonusLevel > 0 &&
                (cell.bonus == Cell.BonusKind.FindKey ||
                cell.bonus == Cell.BonusKind.RockBackplane))
        {
            Cell.BonusKind bonus = cell.bonus;
            AnimatedActor effect;

            if (bonus == Cell.BonusKind.FindKey)
            {
                effect = new AnimatedActor(breakEffects.get("findkey_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
            }
            else
            {
                effect = new AnimatedActor(breakEffects.get("celltype_break"));
                effect.setPosition((row + 0.5F) * 70.0F,
                        ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();
            }

            // One background layer gone. At 0, the bonus is cleared further down.
            --cell.bonusLevel;

            if (cell.bonus == Cell.BonusKind.RockBackplane)
            {
                soundPlayer.playSound(SoundManager.SoundEffect.BreakRockBackplane);
            }
            else
            {
                soundPlayer.playSound(SoundManager.SoundEffect.GetBackplane);
            }

            // The background sprite lives in tileSprites, not jewelGrid, so this reads with jewel
            // = false.
            Actor tile = getTileView(row, col, false);

            if (tile instanceof BoardCell)
            {
                BoardCell boardCell = (BoardCell)tile;
                if (boardListener != null)
                {
                    if (cell.bonus == Cell.BonusKind.RockBackplane)
                    {
                        boardListener.onRockBackplaneBroken(boardCell);
                    }
                }

                // Once the last layer is gone, the cell loses its bonus, which lets the keyGroup
                // scan below treat it as cleared.
                if (cell.bonusLevel == 0)
                {
                    cell.bonus = Cell.BonusKind.None;

                    // keyGroup holds the group of cells that share one key. The key sprite
                    // sits at the first entry in the list.
                    if (cell.keyGroup != null)
                    {
                        Iterator<GridPosition> iterator = cell.keyGroup.iterator();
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
                            // The key sprite sits on the group's first cell. It goes to the
                            // listener, and that cell's background sprite is removed and its slot
                            // nulled.
                            BoardCell keyCell = (BoardCell)getTileView(
                                    cell.keyGroup.get(0).row,
                                    cell.keyGroup.get(0).col,
                                    false);
                            boardListener.onGoldFound(keyCell.findChildByTag("KEY_TAG"));
                            keyCell.remove();
                            tileSprites[cell.keyGroup.get(0).row][cell.keyGroup
                                    .get(0).col] = null;
                        }
                    }

                    if (board.isBoardIdle(true))
                    {
                        if (boardListener != null) boardListener.onBoardIdle();
                    }
                }

                // The sprite redraws for the lowered bonusLevel before the removal check below.
                boardCell.updateCellType(cell);

                // A cell with no bonus left and no key keeps no background sprite.
                if (cell.bonusLevel == 0 && cell.keyKind == Cell.KeyKind.None)
                {
                    boardCell.remove();
                    tileSprites[row][col] = null;
                }
            }
        }
        return false;
    }

    /**
     * Breaks one chain layer. Unlike breakIce and breakTile, it ignores the locked flag, so every
     * call that finds chainLevel above 0 removes a layer.
     */
    private void breakChainLock(int row, int col)
    {
        Cell cell = board.tileAt(row, col);

        if (cell.chainLevel > 0)
        {
            AnimatedActor effect = new AnimatedActor(breakEffects.get("chain_break"));
            effect.setPosition((row + 0.5F) * 70.0F,
                    ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
            effectLayer.addActor(effect);
            effect.resetAnimation();
            --cell.chainLevel;
            soundPlayer.playSound(SoundManager.SoundEffect.LockBreaker);
            Actor tile = getTileView(row, col, true);

            if (tile instanceof BlockerView)
            {
                BlockerView blocker = (BlockerView)tile;

                if (boardListener != null )
                {
                    soundPlayer.playSound(SoundManager.SoundEffect.ChocolateBreaker);
                    boardListener.onChainBroken(tile);
                }

                // The view redraws for the lowered chainLevel. The listener is told first so it
                // can use the view in its current state.
                blocker.updateChain(cell);
            }

            // Only the last chain layer can complete a goal, so onBoardIdle is checked only when
            // chainLevel reaches 0.
            if (cell.chainLevel == 0 && board.isBoardIdle(true))
            {
                if (boardListener != null) boardListener.onBoardIdle();
            }

            // The board may release its mark on the cell once no layer is left.
            board.unmarkIfIdle(cell);
        }
    }

    /**
     * Breaks one ice layer. force skips the locked flag that is set here, so a normal hit breaks
     * at most one layer of a cell per pass, while removeJewelAt and startEffectSequence always
     * break one.
     */
    private void breakIce(int row, int col, boolean force) {
        Cell cell = board.tileAt(row, col);

        if (cell.iceLevel > 0 && (force || !cell.locked))
        {
            cell.locked = true;
            AnimatedActor effect = new AnimatedActor(breakEffects.get("ice_break"));
            effect.setPosition((row + 0.5F) * 70.0F,
                    ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
            effectLayer.addActor(effect);
            effect.resetAnimation();
            --cell.iceLevel;
            board.unmarkIfIdle(cell);
            soundPlayer.playSound(SoundManager.SoundEffect.IceBreaker);
            Actor tile = getTileView(row, col, true);

            if (tile instanceof BlockerView)
            {
                BlockerView blockerView = (BlockerView)tile;
                blockerView.updateIce(cell);

                // Power items and doubled cells break their ice without the listener's
                // onIceBroken.
                if (boardListener != null &&
                        !cell.isType(Cell.TileType.Power) && !cell.isType(Cell.TileType.Power2) &&
                        !cell.doubled)
                {
                    boardListener.onIceBroken(blockerView);
                }

                // Bullet and Golden cells are removed with their last ice layer: the model cell
                // resets and the view and grid entry go.
                if (cell.iceLevel == 0 && (cell.isType(Cell.TileType.Bullet) ||
                        cell.isType(Cell.TileType.Golden)))
                {
                    board.resetCell(row, col);
                    blockerView.remove();
                    jewelGrid[row][col] = null;
                }

                // Only the last ice layer can complete a goal, so onBoardIdle is checked at
                // iceLevel 0.
                if (cell.iceLevel == 0 && board.isBoardIdle(true))
                {
                    if (boardListener != null)
                    {
                        boardListener.onBoardIdle();
                    }
                }
            }
        }
    }

    /**
     * Breaks one super-chain layer at the head cell. The links that connectChain creates call it
     * when they arrive, and removeJewelAt calls it only for heads without a superChainSource.
     */
    private void breakSuperChain(int row, int col)
    {
        Cell cell = board.tileAt(row, col);
        // cell.superChainLevel holds the number of super-chain layers left. The final layer plays
        // a separate effect.
        int layers = cell.superChainLevel;

        if (layers > 0)
        {
            cell.superChainLevel = layers - 1;
            soundPlayer.playSound(SoundManager.SoundEffect.BreakSuperChain);
            Actor tile = getTileView(row, col, true);
            if (boardListener != null)
            {
                boardListener.onSuperChainBroken(tile);
            }

            // A head without a view still loses the layer in the model, and only its drawing is
            // skipped.
            if (tile != null)
            {
                ((BlockerView)tile).updateSuperChain(cell);
            }

            if (cell.superChainLevel == 0)
            {
                AnimatedActor effect = new AnimatedActor(breakEffects.get("superchain_final_break"));
                effect.setPosition((row + 0.5F) * 70.0F, ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();

                if (board.isBoardIdle(true))
                {
                    if (boardListener != null)
                    {
                        boardListener.onBoardIdle();
                    }
                }
            }
            else
            {
                AnimatedActor effect = new AnimatedActor(breakEffects.get("superchain_break"));
                effect.setPosition((row + 0.5F) * 70.0F, ((float)(board.height - 1 - col) + 0.5F) * 70.0F);
                effectLayer.addActor(effect);
                effect.resetAnimation();

            }

            board.unmarkIfIdle(cell);
        }
    }

    /**
     * Passes a hit from a removed cell at (row, col) to each orthogonal neighbour in view that the
     * board reports as locked. The type of hit follows the neighbour's kind: ice, torch,
     * large-blocker child, key locker, flip blocker, spider, or breakTile for the rest.
     * removeJewelAt calls this before resetting the cell, so the source type is still readable.
     */
    private void activateNeighbors(int row, int col) {
        for (int j = 0; j < 4; j++)
        {
            int neighborRow = neighborDx[j] + row;
            int neighborCol = neighborDy[j] + col;

            if (board.inView(neighborRow, neighborCol))
            {
                Cell cell = board.tileAt(neighborRow, neighborCol);

                // A neighbour already locked by an earlier hit this pass is skipped, but large
                // blockers and their Child cells take every hit, so a big locker loses one layer
                // for each adjacent removal.
                if (board.isLocked(neighborRow, neighborCol) &&
                        (!cell.locked || cell.isLarge() || cell.isType(Cell.TileType.Child)) )
                {
                    if (cell.iceLevel > 0)
                    {
                        // Ice that matchGroups already covers is skipped, so the same match does
                        // not break it twice.
                        if (!matchGroups.contains(new GridPosition(neighborRow, neighborCol)))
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
                        // parent cell, which is stored in cell.parent.
                        GridPosition parent = cell.parent;
                        // The source cell's type is passed so colour lockers can check it against
                        // their bundle.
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
                        // Plain layered blockers, skeletons, boats and the other size-based cells
                        // fall through to breakTile with the source colour.
                        Cell source = board.tileAt(row, col);
                        this.breakTile(
                                source.getType(),
                                neighborRow, neighborCol, false);
                    }
                }
            }
        }

    }

    /**
     * Picks the praise for this turn's total score: 700 to 899 shows praise 0, 900 to 1099 praise
     * 1, and 1100 or more praise 2. A turn worth 950 calls showPraise(1), and below 700 nothing is
     * shown.
     */
    private void applyScoreLevel() {
        if (turnScore >= 1100.0F) {
            showPraise(2);
        } else if (turnScore >= 900.0F) {
            showPraise(1);
        } else if (turnScore >= 700.0F) {
            showPraise(0);
        }

    }

    // Moves each fallen cell's view along its recorded path, then settles it back into the fruit layer.
    private void playFallAnimations() {
        // board.lines holds the cells in fall order, one list per line. The first pass clears
        // fruitGrid for every cell so only this fall's landings are recorded.
        int lineCount = this.board.lines.size();

        for (int line = 0; line < lineCount; ++line) {
            ArrayList<GridPosition> segment = this.board.lines.get(line);
            int segmentSize = segment.size();

            for (int k = 0; k < segmentSize; ++k) {
                this.fruitGrid[segment.get(k).row][segment.get(k).col] = null;
            }
        }

        ParallelAction tween = null;

        for (int line = 0; line < lineCount; ++line) {
            ArrayList<GridPosition> segment = this.board.lines.get(line);

            // Each line is walked from its last cell back to its first.
            for (int index = segment.size() - 1; index >= 0; --index) {
                int gx = segment.get(index).row;
                int gy = segment.get(index).col;
                Cell cell = this.board.tileAt(gx, gy);
                // Only cells that fell have a recorded path in fallPath.
                if (cell.fell) {
                    // fallPath starts where the view begins its fall and ends at the landing cell.
                    GridPosition first = cell.fallPath.get(0);
                    Actor fruit;
                    // A refilled cell gets a fresh view created at the target cell but placed at
                    // the fall path's first position, so it starts where the path begins; otherwise
                    // the view already standing at the path start is reused and taken out of
                    // jewelGrid.
                    if (cell.refilled) {
                        fruit = this.createTileView(gx, gy, first.row * 70.0F, (this.board.height - 1 - first.col) * 70.0F, false);
                    } else {
                        // A reused view leaves its start slot now, and it is written back at the
                        // landing cell through fruitGrid at the end.
                        fruit = this.getTileView(first.row, first.col, true);
                        this.jewelGrid[first.row][first.col] = null;
                    }

                    // A cell without a BlockerView still has its fall bookkeeping cleared below.
                    if (fruit instanceof BlockerView) {
                        // Falling views move to fruitLayer2, so the Fall state waits until each
                        // has landed.
                        this.fruitLayer2.addActor(fruit);
                        final Actor captured = fruit;
                        ParallelAction sequence = Actions.sequence();
                        float offsetX;
                        float offsetY;
                        if (cell.refilled) {
                            // A new view starts fully transparent, waits fadeInDelay, then fades to
                            // full alpha over 0.0425 s. That fade is held in tween so the first
                            // move step can be appended to it.
                            sequence.addAction(Actions.alpha(0.0F));
                            sequence.addAction(Actions.delay(cell.fadeInDelay));
                            tween = Actions.parallel(Actions.alpha(1.0F, 0.0425F));
                        } else if (cell.fallPath.get(0).flags != null && cell.fallPath.get(0).flags.isLocked) {
                            offsetX = cell.fallPath.get(0).flags.offsetX;
                            offsetY = cell.fallPath.get(0).flags.offsetY;
                            tween = Actions.parallel(Actions.sequence(Actions.alpha(0.0F, 0.0425F)), Actions.moveTo((cell.fallPath.get(0).row + offsetX) * 70.0F, (this.board.height - 1 - (cell.fallPath.get(0).col + offsetY)) * 70.0F, 0.0425F));
                            sequence.addAction(tween);
                        }

                        int pathSize = cell.fallPath.size();

                        // A step flagged isActive makes the view jump to the step's offset
                        // position, then fade in while moving onto the cell in 0.0425 s. Other
                        // steps move straight at 0.085 s per cell.
                        for (int i = 1; i < pathSize; ++i) {
                            if (cell.fallPath.get(i).flags != null && cell.fallPath.get(i).flags.isActive) {
                                offsetX = cell.fallPath.get(i).flags.offsetX;
                                offsetY = cell.fallPath.get(i).flags.offsetY;
                                sequence.addAction(Actions.moveTo((cell.fallPath.get(i).row + offsetX) * 70.0F, (this.board.height - 1 - (cell.fallPath.get(i).col + offsetY)) * 70.0F));
                                tween = Actions.parallel(Actions.alpha(1.0F, 0.0425F), Actions.moveTo(cell.fallPath.get(i).row * 70.0F, (this.board.height - 1 - cell.fallPath.get(i).col) * 70.0F, 0.0425F));
                                sequence.addAction(tween);
                            } else {
                                // Worked timing: a straight step from col 2 to col 5 moves 3 cells
                                // and takes 0.255 s. A diagonal step keeps the one-cell 0.085 s.
                                float delay = 0.085F;
                                int delta;
                                if (cell.fallPath.get(i).row == cell.fallPath.get(i - 1).row) {
                                    delta = Math.abs(cell.fallPath.get(i).col - cell.fallPath.get(i - 1).col);
                                    delay = 0.085F * delta;
                                } else if (cell.fallPath.get(i).col == cell.fallPath.get(i - 1).col) {
                                    delta = Math.abs(cell.fallPath.get(i).row - cell.fallPath.get(i - 1).row);
                                    delay = 0.085F * delta;
                                }

                                // For a new view, the first move joins the fade-in tween, so the
                                // jewel becomes visible as it starts falling.
                                if (i == 1 && cell.refilled) {
                                    tween.addAction(Actions.moveTo(cell.fallPath.get(i).row * 70.0F, (this.board.height - 1 - cell.fallPath.get(i).col) * 70.0F, delay));
                                    sequence.addAction(tween);
                                } else {
                                    sequence.addAction(Actions.moveTo(cell.fallPath.get(i).row * 70.0F, (this.board.height - 1 - cell.fallPath.get(i).col) * 70.0F, delay));
                                    // A locked step that is not the last fades the view out on its
                                    // way to the step's offset.
                                    if (cell.fallPath.get(i).flags != null && cell.fallPath.get(i).flags.isLocked && i < cell.fallPath.size() - 1) {
                                        offsetX = cell.fallPath.get(i).flags.offsetX;
                                        offsetY = cell.fallPath.get(i).flags.offsetY;
                                        tween = Actions.parallel(Actions.sequence(Actions.alpha(0.0F, 0.0425F)), Actions.moveTo((cell.fallPath.get(i).row + offsetX) * 70.0F, (this.board.height - 1 - (cell.fallPath.get(i).col + offsetY)) * 70.0F, 0.0425F));
                                        sequence.addAction(tween);
                                    }
                                }
                            }
                        }

                        // The landing squash is chosen by the last two path positions. It reads
                        // path.size() - 2, so every such path here is assumed to hold at
                        // least two positions.
                        MatchList path = cell.fallPath;
                        int lastX = path.get(path.size() - 1).row;
                        if (lastX == path.get(path.size() - 2).row) {
                            sequence.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut), Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)), Actions.sequence(Actions.scaleTo(1.3F, 0.75F, 0.1F), Actions.scaleTo(0.9F, 1.1F, 0.05F), Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        } else {
                            sequence.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut), Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)), Actions.sequence(Actions.scaleTo(0.75F, 1.3F, 0.08F), Actions.scaleTo(1.1F, 0.9F, 0.05F), Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        }

                        // The view is recorded at its landing cell, and the final pass copies it
                        // into jewelGrid.
                        this.fruitGrid[path.get(path.size() - 1).row][path.get(path.size() - 1).col] = (BlockerView) fruit;
                        sequence.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // On landing, the view goes back to fruitLayer, which empties
                                // fruitLayer2 and lets the Fall state move on.
                                BoardController.this.fruitLayer.addActor(captured);
                            }
                        }));
                        fruit.addAction(sequence);
                    }

                    // The path is cleared so the next settle starts with no leftover steps.
                    cell.refilled = false;
                    cell.fadeInDelay = 0.0F;
                    cell.fallPath.clear();
                }

            }
        }

        // Cells that did not fall have no fruitGrid entry and keep their jewelGrid views.
        for (int line = 0; line < lineCount; ++line) {
            ArrayList<GridPosition> segment = this.board.lines.get(line);
            int segmentSize = segment.size();

            for (int k = 0; k < segmentSize; ++k) {
                int gx = segment.get(k).row;
                int gy = segment.get(k).col;
                BlockerView view = this.fruitGrid[gx][gy];
                if (view != null) {
                    this.jewelGrid[gx][gy] = view;
                }
            }
        }

    }

    /**
     * Removes the cells resolveMatches marked frozen after their special fired, setting off any
     * effect they still hold. It returns true if any cell was removed, which sends act back to
     * Effect for another settle.
     */
    private boolean removeFrozenCells() {
        int x = this.board.viewLeft;
        int xEnd = this.board.viewSize + x;
        boolean changed = false;

        for (; x < xEnd; x++) {
            int y = this.board.viewTop;
            int yEnd = y + this.board.viewSize;

            for (; y < yEnd; y++) {
                Cell cell = this.board.tileAt(x, y);
                if (cell.frozen) {
                    cell.frozen = false;
                    // Frozen is cleared before the removal, so the same cell is not removed again
                    // on the next pass.
                    this.removeJewelAt(x, y, false, true, 0, true, true);
                    changed = true;
                }
            }
        }

        return changed;
    }

    // Keeps draw order by inserting the view next to the nearest blocked neighbour in the same column.
    private void linkFruitToGroup(Actor fruit, GridPosition cell) {
        // Scans larger col indices first, which are lower on screen, inserting after the first
        // blocked neighbour found so this view draws over it. Failing that, it scans upward and
        // inserts before. This keeps the bottom-to-top order buildBoard gives blocked views.
        int linked = 1;

        int rowAbove = cell.col + 1;

        while (true) {
            if (rowAbove >= this.board.viewTop + this.board.viewSize) {
                linked = 0;
                break;
            }

            if (this.board.tileAt(cell.row, rowAbove).isBlocked()) {
                Actor neighbor = this.getTileView(cell.row, rowAbove, true);
                // A neighbour still on fruitLayer2 or another layer cannot anchor the insert, so
                // the scan goes on past it.
                if (neighbor != null && neighbor.getParent().equals(this.fruitLayer)) {
                    this.fruitLayer.addActorAfter(neighbor, fruit);
                    break;
                }
            }

            ++rowAbove;
        }

        if (linked == 0) {
            for (int rowBelow = cell.col - 1; rowBelow >= this.board.viewTop; --rowBelow) {
                if (this.board.tileAt(cell.row, rowBelow).isBlocked()) {
                    Actor neighbor = this.getTileView(cell.row, rowBelow, true);
                    if (neighbor != null && neighbor.getParent().equals(this.fruitLayer)) {
                        this.fruitLayer.addActorBefore(neighbor, fruit);
                        linked = 1;
                        break;
                    }
                }
            }
        }

        // With no blocked neighbour in fruitLayer, the view goes to the very front and draws
        // beneath everything there.
        if (linked == 0) {
            this.fruitLayer.addActorAt(0, fruit);
        }

    }

    /**
     * Returns the top-left cell of a two-by-two block holding the swapped pair, for the lightning
     * and thunder combos. The block is moved in by one when the pair lies on the last view column
     * or row: with viewLeft 0 and viewSize 9, a vertical swap on row 8 gives x 7, as does a
     * horizontal swap of rows 7 and 8.
     */
    private GridPosition pickPivotCell() {
        GridPosition first = this.selectedCell;
        int x = first.row;
        GridPosition second = this.secondCell;
        int x2 = second.row;
        if (x2 < x) {
            x = x2;
        }

        int viewLeft = this.board.viewLeft;
        int viewSize = this.board.viewSize;
        if (x == viewLeft + viewSize - 1) {
            --x;
        }

        int y = first.col;
        int y2 = second.col;
        if (y2 < y) {
            y = y2;
        }

        int pivotY;
        if (y == this.board.viewTop + viewSize - 1) {
            pivotY = y - 1;
        } else {
            pivotY = y;
        }

        return new GridPosition(x, pivotY);
    }

    /**
     * Runs at most once per toxicSpreadBlocks reset and only while the level has toxic specials. It
     * turns one plain neighbour of a toxic blocker into a toxic blocker.
     */
    private boolean tryToxicBlockerSpecial() {
        // A nonzero toxicSpreadBlocks, or a level without toxic specials, ends this at once with
        // false.
        if (this.toxicSpreadBlocks != 0 || this.board.levelState.clearBlockerSpecial <= 0) {
            return false;
        } else {
            int y = this.board.viewTop;
            int yEnd = this.board.viewSize + y;
            GridPosition neighborPos = null;
            int found = 0;
            GridPosition blockerPos = null;

            // Each toxic blocker with an eligible neighbour becomes blockerPos. A one-in-three
            // roll stops the scan there, otherwise a later blocker in scan order replaces it.
            for (; y < yEnd && found == 0; y++) {
                int x = this.board.viewLeft;
                int xEnd = this.board.viewSize + x;

                for (; x < xEnd && found == 0; x++) {
                    if (this.board.tileAt(x, y).isType(Cell.TileType.ToxicBlockerSpecial)) {
                        // neighborDx and neighborDy are paired by index to give the four
                        // orthogonal directions: up, left, down, right.
                        for (int d = 0; d < 4; d++) {
                            int nx = this.neighborDx[d] + x;
                            int ny = this.neighborDy[d] + y;
                            if (this.board.inView(nx, ny)) {
                                Cell candidate = this.board.tileAt(nx, ny);
                                // Eligible means a matchable, non-special, single-stack, inactive
                                // cell, or an empty cell. The || binds last, so any empty cell
                                // qualifies.
                                if (Cell.isMatchable(candidate.getType()) && !candidate.isType(Cell.TileType.icon_special) && candidate.stackCount == 1 && !candidate.active || candidate.isEmpty()) {
                                    blockerPos = new GridPosition(x, y);
                                    if (MathUtils.random(1, 3) == 1) {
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
                // The neighbour is chosen the same way: each eligible one replaces the candidate
                // unless a one-in-three roll stops on it.
                for (int d = 0; d < 4; d++) {
                    int nx = blockerPos.row + this.neighborDx[d];
                    int ny = blockerPos.col + this.neighborDy[d];
                    if (this.board.inView(nx, ny)) {
                        Cell candidate = this.board.tileAt(nx, ny);
                        if (Cell.isMatchable(candidate.getType()) && !candidate.isType(Cell.TileType.icon_special) && candidate.stackCount == 1 && !candidate.active || candidate.isEmpty()) {
                            neighborPos = new GridPosition(nx, ny);
                            if (MathUtils.random(1, 3) == 1) {
                                break;
                            }
                        }
                    }
                }

                if (neighborPos != null) {
                    final Cell cell = this.board.tileAt(neighborPos.row, neighborPos.col);
                    final Actor fruit = this.getTileView(neighborPos.row, neighborPos.col, true);
                    if (fruit != null) {
                        final Cell.TileType type = cell.getType();
                        // The neighbour's icon squashes three times (0.78 s), then shows its own
                        // type's break particles, and 0.15 s later it redraws as the toxic blocker
                        // the model already holds.
                        final GridPosition targetPos = neighborPos;
                        ((BlockerView) fruit).findChildByTag("ICON_TAG").addAction(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.scaleTo(1.3F, 0.7F, 0.13F), Actions.scaleTo(0.7F, 1.3F, 0.13F))), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                AnimatedActor effect = new AnimatedActor(BoardController.this.breakEffects.get(String.valueOf(type) + "_dis"));
                                effect.setPosition((targetPos.row + 0.5F) * 70.0F, (BoardController.this.board.height - 1 - targetPos.col + 0.5F) * 70.0F);
                                BoardController.this.effectLayer.addActor(effect);
                                effect.resetAnimation();
                            }
                        }), Actions.delay(0.15F), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((BlockerView) fruit).probeIcon();
                                BoardController.this.soundPlayer.playSound(SoundManager.SoundEffect.ToxicStretch);
                                ((BlockerView) fruit).updateIcon(cell);
                            }
                        })));
                    }

                    // A coin on the overtaken cell is collected before the cell is replaced.
                    if (cell.cleared && this.boardListener != null) {
                        this.soundPlayer.playSound(SoundManager.SoundEffect.GetCoin);
                        this.boardListener.onCoinCollected(this.getTileView(neighborPos.row, neighborPos.col, true));
                        cell.cleared = false;
                        if (this.board.levelState.collectCoin > 0 && this.board.isBoardIdle(true) && this.boardListener != null) {
                            this.boardListener.onBoardIdle();
                        }
                    }

                    // The model changes now, while the view catches up through the actions queued
                    // above.
                    cell.init(Cell.TileType.ToxicBlockerSpecial);
                    this.board.markDirty();
                    // An empty cell had no view to animate, so a fresh toxic blocker view is
                    // created and placed.
                    if (fruit == null) {
                        int fx = neighborPos.row;
                        int fy = neighborPos.col;
                        BlockerView created = this.createTileView(fx, fy, (float) (fx * 70), (float) ((this.board.height - 1 - fy) * 70), false);
                        this.jewelGrid[neighborPos.row][neighborPos.col] = created;
                        this.fruitLayer.addActor(created);
                    }

                    if (this.boardListener != null) {
                        this.boardListener.updateMoves();
                    }

                    // Marks this turn as used, so the spread happens at most once until
                    // toxicSpreadBlocks is reset elsewhere.
                    this.toxicSpreadBlocks = 1;
                    // Returning true tells PrepareWait a special happened. If no move is left, the
                    // machine also switches to RefreshBoard.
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
     * Runs at most once per skeletonThrowBlocks reset. It freezes one basic, inactive tile on the
     * ring around a skeleton.
     */
    private boolean trySkeletonThrow() {
        // A nonzero skeletonThrowBlocks, or a level without skeletons, returns false with no
        // change.
        if (this.skeletonThrowBlocks != 0 || this.board.levelState.skeleton <= 0) {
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
                        // The skeleton covers x..x+1 and y-1..y, so dx -1..2 and dy -2..1 span
                        // that area plus a one-cell ring. A skeleton at (4,6) checks the ring from
                        // x 3 to 6 and y 4 to 7.
                        for (int dx = -1; dx <= 2; dx++) {
                            for (int dy = -2; dy <= 1; dy++) {
                                // Only the ring of cells around the skeleton's area.
                                if (dx == -1 || dx == 2 || dy == -2 || dy == 1) {
                                    int nx = x + dx;
                                    int ny = y + dy;
                                    if (this.board.inView(nx, ny)) {
                                        Cell candidate = this.board.tileAt(nx, ny);
                                        // Only matchable, inactive cells can be frozen by the
                                        // throw.
                                        if (Cell.isMatchable(candidate.getType()) && !candidate.active) {
                                            neighborPos = new GridPosition(nx, ny);
                                            skeletonPos = new GridPosition(x, y);
                                            // A one-in-nine roll ends the whole scan. break leaves
                                            // only the dy loop, so a later dx column can still
                                            // replace the candidate.
                                            if (MathUtils.random(1, 9) == 1) {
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
                final Cell target = this.board.tileAt(neighborPos.row, neighborPos.col);
                // The target becomes active with one ice layer at once. The gem below only shows
                // it.
                target.active = true;
                target.iceLevel = 1;
                // The throw is animated from the skeleton's view. Without one, the model change
                // stands silently.
                final Actor fruit = this.getTileView(skeletonPos.row, skeletonPos.col, true);
                if (fruit != null) {
                    ((SkeletonActor) ((BlockerView) fruit).findChildByTag("ICON_TAG")).playThroughAnimation();
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowIce);
                    final TextureImage gem = new TextureImage(Assets.getMainEffectPak().findRegion("magic_point"));
                    gem.setOrigin(1);
                    // The gem starts 70 units right of and 20 units above the skeleton anchor's
                    // corner, at the top centre of its two-by-two area, and flies to the centre of
                    // the target cell.
                    gem.setPosition((float) (skeletonPos.row * 70 + 70) - gem.getWidth() / 2.0F, (float) ((this.board.height - 1 - skeletonPos.col) * 70 + 70) + 20.0F - gem.getHeight() / 2.0F);
                    float targetX = (float) (neighborPos.row * 70) + 35.0F - gem.getWidth() / 2.0F;
                    float targetY = (float) ((this.board.height - 1 - neighborPos.col) * 70) + 35.0F - gem.getHeight() / 2.0F;
                    final GridPosition targetPos = neighborPos;
                    // The gem pulses five times over 0.5 s while, after 0.2 s, it flies 0.3 s to
                    // the target, then fades to 30% before the callback.
                    gem.addAction(Actions.sequence(Actions.parallel(Actions.repeat(5, Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 0.05F), Actions.scaleTo(1.0F, 1.0F, 0.05F))), Actions.sequence(Actions.delay(0.2F), Actions.moveTo(targetX, targetY, 0.3F))), Actions.alpha(0.3F, 0.15F), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            gem.remove();
                            Actor skeletonTarget = BoardController.this.getTileView(targetPos.row, targetPos.col, true);
                            if (skeletonTarget != null) {
                                BoardController.this.fruitLayer.removeActor(skeletonTarget);
                                // The frozen target is now blocked, so linkFruitToGroup reinserts
                                // its view among the blocked views instead of at the end of
                                // fruitLayer.
                                BoardController.this.linkFruitToGroup(skeletonTarget, targetPos);
                                BlockerView blocker = (BlockerView) skeletonTarget;
                                blocker.probeIcon();
                                blocker.updateIce(target);
                            }

                        }
                    })));
                    this.fruitLayer2.addActor(gem);
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowVoice);
                    this.soundPlayer.playSound(SoundManager.SoundEffect.SkeletonThrowIce);
                }

                // Marking the board dirty lets it recompute matches, since the frozen cell no
                // longer counts as free.
                this.board.markDirty();
                this.skeletonThrowBlocks = 1;
                // The throw may have removed the last possible move, in which case the board is
                // refreshed and true returned.
                if (this.board.findAllMatches().isEmpty()) {
                    this.state = BoardController.BoardState.RefreshBoard;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Builds the static board art on this group itself. buildBoard calls it before adding the six
     * layers, so the art draws beneath them. The first part lays a checkered cell background on
     * every line cell, and the second adds border walls and corners around cells isValidCell
     * rejects.
     */
    private void drawBoard() {
        int regionCount = board.lines.size();
        for (int regionIdx = 0; regionIdx < regionCount; regionIdx++) {
            ArrayList<GridPosition> aisle = board.lines.get(regionIdx);
            int aisleSize = aisle.size();
            for (int aisleIdx = 0; aisleIdx < aisleSize; aisleIdx++) {
                int posX = aisle.get(aisleIdx).row;
                int posY = aisle.get(aisleIdx).col;
                float drawX = posX * 70;
                float drawY = (board.height - 1 - posY) * 70;
                if (isValidCell(posX, posY)) {
                    Actor cell;
                    // Alternate cell color pattern
                    if ((posX % 2 == 0 && posY % 2 == 0) || (posX % 2 == 1 && posY % 2 == 1)) {
                        // Cells whose posX and posY have the same parity use cell_white, and the
                        // others use cell_black. For example, (2,4) is white and (2,3) black, and
                        // an open hole uses cell_hole either way.
                        if (board.tileAt(posX, posY).isOpenHole()) {
                            cell = new TexturedSprite(Assets.getPlayScreenPak().findRegion("cell_hole"));
                        } else {
                            cell = new TexturedSprite(Assets.getPlayScreenPak().findRegion("cell_white"));
                        }
                    } else {
                        if (board.tileAt(posX, posY).isOpenHole()) {
                            cell = new TexturedSprite(Assets.getPlayScreenPak().findRegion("cell_hole"));
                        } else {
                            cell = new TexturedSprite(Assets.getPlayScreenPak().findRegion("cell_black"));
                        }
                    }
                    cell.setPosition(drawX, drawY);
                    cell.setSize(70, 70);
                    // A hole whose previous cell in the same line sits on another row means the
                    // line turned vertically here, so the hole art is rotated 90 degrees about
                    // its centre. The first cell of a line (aisleIdx 0) has no predecessor and
                    // is never rotated.
                    if (board.tileAt(posX, posY).isOpenHole() && aisleIdx > 0) {
                        if (aisle.get(aisleIdx - 1).col != posY) {
                            cell.setOrigin(1);
                            cell.setRotation(90f);
                        }
                    }
                    // Cells along a line are added in line order, so later ones draw over earlier
                    // ones.
                    addActor(cell);
                }
            }
        }

        // Draw board border
        for (int gx = -1; gx <= board.width; gx++) {
            for (int gy = -1; gy <= board.height; gy++) {
                float px = gx * 70;
                float py = (board.height - 1 - gy) * 70;
                // For each invalid position in the ring from -1 to width and -1 to height, the
                // eight neighbours decide which pieces to add. U and D stand for gy - 1 and gy +
                // 1, L and R for gx - 1 and gx + 1.
                if (!isValidCell(gx, gy)) {
                    boolean adjUL = isValidCell(gx - 1, gy - 1);
                    boolean adjUC = isValidCell(gx, gy - 1);
                    boolean adjUR = isValidCell(gx + 1, gy - 1);
                    boolean adjCR = isValidCell(gx + 1, gy);
                    boolean adjDR = isValidCell(gx + 1, gy + 1);
                    boolean adjDC = isValidCell(gx, gy + 1);
                    boolean adjDL = isValidCell(gx - 1, gy + 1);
                    boolean adjCL = isValidCell(gx - 1, gy);
                    // Outer corners go where a diagonal neighbour is valid but both sides touching
                    // it are not. Each sits half a cell (35 units) past the shared corner.
                    if (!adjCL && adjUL && !adjUC) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_corner3"));
                        corner.setPosition(px - 35, py + 70);
                        addActor(corner);
                    }
                    if (!adjUC && adjUR && !adjCR) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_corner4"));
                        corner.setPosition(px + 70, py + 70);
                        addActor(corner);
                    }
                    if (!adjCR && adjDR && !adjDC) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_corner1"));
                        corner.setPosition(px + 70, py - 35);
                        addActor(corner);
                    }
                    if (!adjDC && adjDL && !adjCL) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_corner2"));
                        corner.setPosition(px - 35, py - 35);
                        addActor(corner);
                    }
                    // Where two sides are valid, an inner corner piece fills that quadrant.
                    // Otherwise each valid pair of side and diagonal gets a half-length wall, so a
                    // straight edge is built from two halves per cell.
                    if (adjCL && adjUC) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("corner3"));
                        corner.setPosition(px, py + 35);
                        addActor(corner);
                    } else {
                        if (adjUL && adjUC) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_bottom2"));
                            wall.setPosition(px, py + 70);
                            addActor(wall);
                        }
                        if (adjCL && adjUL) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_right2"));
                            wall.setPosition(px, py + 35);
                            addActor(wall);
                        }
                    }
                    if (adjUC && adjCR) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("corner4"));
                        corner.setPosition(px + 35, py + 35);
                        addActor(corner);
                    } else {
                        if (adjUC && adjUR) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_bottom2"));
                            wall.setPosition(px + 35, py + 70);
                            addActor(wall);
                        }
                        if (adjUR && adjCR) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_left2"));
                            wall.setPosition(px + 70, py + 35);
                            addActor(wall);
                        }
                    }
                    if (adjCR && adjDC) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("corner1"));
                        corner.setPosition(px + 35, py);
                        addActor(corner);
                    } else {
                        if (adjCR && adjDR) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_left2"));
                            wall.setPosition(px + 70, py);
                            addActor(wall);
                        }
                        if (adjDR && adjDC) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_top2"));
                            wall.setPosition(px + 35, py);
                            addActor(wall);
                        }
                    }
                    if (adjDC && adjCL) {
                        TexturedSprite corner = new TexturedSprite(Assets.getPlayScreenPak().findRegion("corner2"));
                        corner.setPosition(px, py);
                        addActor(corner);
                    } else {
                        if (adjDC && adjDL) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_top2"));
                            wall.setPosition(px, py);
                            addActor(wall);
                        }
                        if (adjDL && adjCL) {
                            TexturedSprite wall = new TexturedSprite(Assets.getPlayScreenPak().findRegion("border_right2"));
                            wall.setPosition(px, py);
                            addActor(wall);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases a pinned Stretch cell: it is unpinned, its background sprite refreshed, and the
     * listener told. removeJewelAt calls it before any layer break, so even a hit absorbed by ice
     * frees the stretch.
     */
    private void releaseStretch(int posX, int posY) {
        Cell tileInfo = board.tileAt(posX, posY);
        if (tileInfo.bonus == BonusKind.Stretch && tileInfo.pinned) {
            tileInfo.pinned = false;
            // updateTileSprite creates or removes the background sprite to match the cell's bonus.
            updateTileSprite(posX, posY);
            if (boardListener != null) {
                soundPlayer.playSound(SoundManager.SoundEffect.StretchGoldCell);
                boardListener.onStretchReleased();
            }
            // Once the board reports idle after the release, the listener is told.
            if (board.isBoardIdle(true)) {
                if (boardListener != null) {
                    boardListener.onBoardIdle();
                }
            }
        }
    }

    // Slides the matched pieces into the source cell, which then turns into the special piece
    private void createSpecialFrom(MatchList cells, int src) {
        // Each non-source cell gets a temporary BlockerView copy that slides to the source and
        // shrinks away. The cells themselves are cleared by the removal loop at the end.
        soundPlayer.playSound(SoundManager.SoundEffect.MakeSpecial);
        GridPosition source = cells.get(src);
        int maxDistance = 0;
        for (int i = 0; i < cells.size(); i++) {
            if (i != src) {
                GridPosition c = cells.get(i);
                Cell tile = board.tileAt(c.row, c.col);
                BlockerView jewel = new BlockerView(tile, false);
                jewel.setPosition(c.row * 70, (board.height - 1 - c.col) * 70);
                fruitLayer2.addActor(jewel);
                float x;
                float y;
                int distance;
                // Matches are straight, so a piece differs from the source only in row or only in
                // col. The signed difference gives the slide and the absolute one gives the
                // duration.
                if (c.row != source.row) {
                    distance = source.row - c.row;
                    x = (distance * 70);
                    y = 0.0F;
                    // The distance then becomes absolute, so farther pieces take longer: 0.15 s per
                    // cell.
                    distance = Math.abs(source.row - c.row);
                } else {
                    distance = source.col - c.col;
                    x = 0.0F;
                    // y is negated because larger col values are drawn lower on screen.
                    y = -(distance * 70);
                    distance = Math.abs(source.col - c.col);
                }

                // maxDistance tracks the farthest piece so the source's own hit animation can wait
                // for the slowest arrival.
                if (maxDistance < distance) {
                    maxDistance = distance;
                }

                // A piece 1 cell away slides 0.15 s, and one 2 cells away 0.30 s. Each starts
                // shrinking (distance - 1) * 0.15 s in, so the shrink ends with the slide.
                MoveByAction move = Actions.moveBy(x, y, 0.15F * distance, Interpolation.linear);
                jewel.addAction(
                        Actions.parallel(move,
                                 Actions.sequence(Actions.delay((distance - 1) * 0.15F), Actions.scaleTo(0.0F, 0.0F, 0.15F),
                                         Actions.run(new Runnable() {
                            public void run() {
                                jewel.remove();
                            }
                        }))));
            }
        }

        // The source view moves to fruitLayer2, so the Effect state waits for its hit animation to
        // finish.
        Actor toJewel = this.getTileView(source.row, source.col, true);
        if (toJewel != null) {
            BlockerView jewel = (BlockerView)toJewel;
            fruitLayer2.addActor(jewel);
            final Cell tile = board.tileAt(source.row, source.col);
            // The hidden flag marks the source cell while its view plays the hit animation on
            // fruitLayer2.
            tile.hidden = true;

            // The source animates after 0.08 s per cell of the farthest piece. HitAnimTask then
            // receives the view, the cell and its position.
            jewel.addAction(Actions.sequence(Actions.delay(0.08F * maxDistance),
                Actions.run(new HitAnimTask(this, jewel, tile, source))));
        }

        // The source is removed without commit, so its model cell and view stay and become the
        // special. The others are committed, and triggerSpecials lets any special among them fire.
        for (int i = 0; i < cells.size(); i++) {
            removeJewelAt(cells.get(i).row, cells.get(i).col, false, true, 0, false, i != src);
        }
    }

    /**
     * Runs the effect stored in cell.effect for a cell being committed in removeJewelAt: row or
     * column thunder, a colour clear, a small bomb, a score boost or extra time. Coin does nothing
     * here.
     */
    private void activateSpecial(int posX, int posY) {
        Cell cell = board.tileAt(posX, posY);
        switch (cell.effect) {
            case ThunderH:
                spawnHorizontalBlast(posX, posY, board.tileAt(posX, posY).getType());
                break;
            case ThunderV:
                spawnVerticalBlast(posX, posY, board.tileAt(posX, posY).getType());
                break;
            // A colour clear takes every cell of this cell's type in view except cells of the
            // matches being resolved, which are handled by resolveMatches itself.
            case Special:
                soundPlayer.playSound(SoundManager.SoundEffect.ColorPop);
                MatchList cellsToRemove = new MatchList();
                int x = board.viewLeft;

                // Scans the square window of board.viewSize cells from viewLeft and viewTop.
                for (int xEnd = x + board.viewSize; x < xEnd; x++) {
                    int y = board.viewTop;

                    for (int yEnd = y + board.viewSize; y < yEnd; y++) {
                        if (board.tileAt(x, y).isSameType(cell) &&
                                !this.matchGroups.contains(new GridPosition(x, y))) {
                            cellsToRemove.add(new GridPosition(x, y));
                        }
                    }
                }

                removeCells(new GridPosition(posX, posY), 1, cellsToRemove);
                break;
            case Boom:
                // Boom effects use the small explosion, the same as a stack of 4 or 5.
                detonateRocket(new GridPosition(posX, posY));
                break;
            case Coin:
                break;
            case Power:
                // Picking up Power while already boosted adds GameConfig.powerTime to what is
                // left, and otherwise starts a fresh boost. Either way the multiplier becomes 2.
                if (this.boostLevel > 1) {
                    this.boostTimer += GameConfig.powerTime;
                } else {
                    this.boostTimer = GameConfig.powerTime;
                }

                this.boostTick = 0.0;
                this.boostLevel = 2;
                break;
            case Time:
                // The extra five seconds are shown from the cell's lower-left corner.
                float tileX = posX * 70;
                float tileY = (board.height - 1 - posY) * 70;
                if (boardListener != null) {
                    this.boardListener.addTime(tileX, tileY, 5.0F);
                }
        }

    }

    // Collects a power item (Power or Power2) that has reached the last cell of a line
    private boolean collectPowerItem() {
        // Levels with neither a power nor a power2 target have nothing to collect, so the scan is
        // skipped.
        if (board.levelState.collectPower2 == 0 && board.levelState.collectPower == 0) {
            return false;
        }
        // Only each line's last cell is checked, since power items are collected where a line
        // ends.
        int totalLines = board.lines.size();
        for (int i = 0; i < totalLines; i++) {
            ArrayList<GridPosition> aisle = board.lines.get(i);
            int posX = aisle.get(aisle.size() - 1).row;
            int posY = aisle.get(aisle.size() - 1).col;
            if (board.tileAt(posX, posY).isPower()) {
                if (boardListener != null) {
                    TileType itemType = board.tileAt(posX, posY).getType();
                    // The item's type is read before resetCell, which would lose it.
                    board.resetCell(posX, posY);
                    Actor tileSpr = getTileView(posX, posY, true);
                    if (tileSpr != null) {
                        if (itemType == TileType.Power) {
                            boardListener.collectPower(tileSpr);
                        } else {
                            boardListener.collectPower2(tileSpr);
                        }
                        soundPlayer.playSound(SoundManager.SoundEffect.GetCoin);
                    }
                    jewelGrid[posX][posY] = null;
                    if (board.isBoardIdle(true)) {
                        if (boardListener != null) {
                            boardListener.onBoardIdle();
                        }
                    }
                }
                // One item per call. act runs Effect after a collection so the board refills
                // before the next check.
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a hint by wobbling the first two cells of a possible move. Outside an unlocked Wait it
     * only restarts the idle timer.
     */
    private void showHint() {
        if (!inputLocked && this.state == BoardController.BoardState.Wait) {
            // findMatches(false) returns a possible move. An empty result means no hint, and
            // hintCells keeps its old, already cleared, content.
            MatchList matches = board.findMatches(false);
            if (!matches.isEmpty()) {
                this.hintCells = matches;
                for (int j = 0; j < this.hintCells.size() && j <= 1; ++j) {
                    Actor tile = this.getTileView(this.hintCells.get(j).row, this.hintCells.get(j).col, true);
                    if (tile instanceof BlockerView) {
                        tile.addAction(FileUtils.createWobble(0.4f, 3));
                    }
                }
            }
        } else {
            this.idleTime = 0.0D;
        }

    }

    /**
     * Hits a flip blocker only in an even phase; odd phases ignore the hit. Phase 2 moves to phase
     * 5 and needs another hit, while phase 0 removes the blocker. Given flipDoors, a phase-2
     * blocker hit once goes 5, then 1, then 0, where the next hit clears it.
     */
    private void breakFlipBlocker(int x, int y) {
        Cell blockerInfo = board.tileAt(x, y);
        if (blockerInfo.phase % 2 == 0) {
            Actor view = getTileView(x, y, true);
            if (boardListener != null) {
                soundPlayer.playSound(SoundManager.SoundEffect.KillMummy);
                FlipMummy mummyAvatar = (FlipMummy) ((BlockerView) view).findChildByTag("ICON_TAG");
                boardListener.onFlipCleared(mummyAvatar.getMummySprite());
            }

            if (blockerInfo.phase == 2) {
                blockerInfo.phase = 5;
                ((BlockerView) view).updateIcon(blockerInfo);
            } else {
                AnimatedActor breakAnim = new AnimatedActor(this.breakEffects.get("flipblocker_break"));
                breakAnim.setPosition((x + 0.5F) * 70, (board.height - 1 - y + 0.5F) * 70);
                this.effectLayer.addActor(breakAnim);
                breakAnim.resetAnimation();
                this.fruitLayer2.addActor(new CountdownActor());
                // The model cell and grid entry clear now, while the view fades out on its own.
                this.jewelGrid[x][y] = null;
                board.resetCell(x, y);
                ((BlockerView) view).playFadeOut();
                if (board.isBoardIdle(true) && this.boardListener != null) {
                    this.boardListener.onBoardIdle();
                }
            }
        }

    }

    /**
     * Sets off every special on the board during the bonus phase, one each 0.2 s in scan order, so
     * the third special found fires at 0.4 s. It returns true when any was queued, which sends
     * AutoMove to Effect.
     */
    private boolean activateSpecialCells() {
        boolean placed = false;
        int delay = 0;
        int x = board.viewLeft;

        for (int xEnd = x + board.viewSize; x < xEnd; x++) {
            int y = board.viewTop;

            for (int yEnd = y + board.viewSize; y < yEnd; y++) {
                Cell tile = board.tileAt(x, y);
                // The same test as countSpecials: a matchable, inactive cell that is a colour
                // special or has a stack above one.
                if (Cell.isMatchable(tile.getType()) && !tile.active && (tile.isType(TileType.icon_special) || tile.stackCount > 1)) {
                    Actor view = this.jewelGrid[x][y];
                    if (view != null) {
                        final int fx = x;
                        final int fy = y;

                        // The model is not checked when queuing, so placed can be true even for a
                        // special whose view is missing.
                        view.addAction(Actions.sequence(Actions.delay(delay * 0.2F), Actions.run(new Runnable() {
                            public void run() {
                                // An earlier special may have cleared this cell by the time its
                                // turn comes, so an empty cell is skipped.
                                if (!board.tileAt(fx, fy).isEmpty()) {
                                    removeJewelAt(fx, fy, false, true, 0, true, true);
                                }

                            }
                        })));
                    }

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
            // Columns are walked from viewLeft, and each column from viewTop downward, skipping
            // Hole cells. lastY tracks the previous non-hole cell in the column.
            int outcome = 0;
            int sx = board.viewLeft;
            int ex = sx + board.viewSize;

            while (sx < ex) {
                int sy = board.viewTop;
                int ey = sy + board.viewSize;
                int lastY = 0;
                boolean first = true;

                while (sy < ey) {
                    if (board.tileAt(sx, sy).isType(TileType.Hole)) {
                        ++sy;
                    } else {
                        Cell blockerInfo = board.tileAt(sx, sy);
                        // flagged is cleared before any move, so each scarab climbs at most
                        // once per call.
                        if (blockerInfo.doubled && blockerInfo.flagged) {

                            blockerInfo.flagged = false;
                            BlockerView blocker = this.jewelGrid[sx][sy];
                            // A scarab on the column's first non-hole cell has nowhere to climb,
                            // so it leaves: the cell resets, the listener collects the view, and
                            // the result becomes 2.
                            if (first) {
                                board.resetCell(sx, sy);
                                this.jewelGrid[sx][sy] = null;
                                if (this.boardListener != null) {
                                    soundPlayer.playSound(SoundManager.SoundEffect.ScarabClimbUp);
                                    this.boardListener.onBugCollected(blocker);
                                }

                                if (board.isBoardIdle(true) && this.boardListener != null) {
                                    this.boardListener.onBoardIdle();
                                }

                                outcome = 2;
                            } else if (!board.tileAt(sx, lastY).active) {
                                this.fruitLayer2.addActor(blocker);
                                BlockerView tile = this.jewelGrid[sx][lastY];
                                // The grid swap comes before the model swap, both moving the two
                                // cells in step, so later scans in this column see the scarab at
                                // lastY.
                                this.jewelGrid[sx][sy] = this.jewelGrid[sx][lastY];
                                this.jewelGrid[sx][lastY] = blocker;
                                // Outcome 2 (a scarab left) is never lowered back to 1 by a
                                // later climb.
                                if (outcome == 0) {
                                    outcome = 1;
                                }

                                board.swapTiles(sx, sy, sx, lastY);
                                soundPlayer.playSound(SoundManager.SoundEffect.ScarabClimbUp);
                                // With a view above, the two views trade places over 0.5 s. With
                                // none, only the scarab moves, taking 0.4 s.
                                if (tile != null) {
                                    float targetTy = (board.height - 1 - lastY) * 70;
                                    ((AnimatedIcon) blocker.findChildByTag("ICON_TAG")).stopAnimation();
                                    blocker.addAction(Actions.sequence(Actions.moveTo(sx * 70, targetTy, 0.5F),
                                        Actions.run(new Runnable() {
                                        public void run() {
                                            fruitLayer.addActor(blocker);
                                        }
                                    })));
                                    tile.addAction(Actions.moveTo(blocker.getX(), blocker.getY(), 0.5F));
                                } else {
                                    blocker.addAction(Actions.sequence(
                                        Actions.moveTo(blocker.getX(), (board.height - 1 - lastY) * 70, 0.4F),
                                        Actions.run(new Runnable() {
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

            return outcome;

        }
    }

    /**
     * Adds a shine to one plain, inactive, unflagged, non-doubled jewel. act calls it every 1.5 to
     * 2.5 s in Wait.
     */
    private void pulseRandomItem() {

        int x = board.viewLeft;
        int xEnd = x + board.viewSize;
        boolean done = false;
        GridPosition target = null;

        while (x < xEnd && !done) {
            int y = board.viewTop;
            int yEnd = y + board.viewSize;

            while (y < yEnd) {
                Cell tile = board.tileAt(x, y);
                // Only plain jewels shine. Cells already animating for another reason are left
                // out.
                if (Cell.isMatchable(tile.getType()) && !tile.active && !tile.flagged && !tile.doubled) {
                    target = new GridPosition(x, y);
                    // Each eligible cell becomes the candidate; a 1-in-10 roll (random(1, 10) ==
                    // 2, both bounds inclusive) stops the scan early. Otherwise the last
                    // eligible cell in scan order is used.
                    if (MathUtils.random(1, 10) == 2) {
                        done = true;
                        break;
                    }
                }
                y++;
            }

            x++;
        }

        if (target != null) {
            Actor view = this.getTileView(target.row, target.col, true);
            if (view instanceof BlockerView) {
                ((BlockerView) view).addShine(board.tileAt(target.row, target.col));
            }
        }
    }

	/**
	 * Resolves each group in matchGroups. A two-cell group is a swap of two specials and triggers
	 * their combined effect. Three cells score 50 and are removed. Four or more score 100 to 200
	 * and turn one pivot cell into a special, unless the group's count is 1 or less.
	 */
	private void resolveMatches() {
        // Clears the board's per-pass flags, such as the locked flags that breakTile and breakIce
        // set, so this pass starts fresh.
        board.clearFlags();
        soundPlayer.playSound(SoundEffect.MatchJewels);
        int size = matchGroups.size();
        for (int i = 0; i < size; i++) {
            MatchList matches = matchGroups.get(i);
            int matchSize = matches.size();
            // Groups longer than two may contain a super-chain head, which connectChain links to
            // the other cells.
            if (matchSize > 2) {
                connectChain(matches);
            }
            // A Stretch bonus in the group spreads to its other cells.
            stretchCells(matches, false);
            if (matchSize == 2) {
                // two swapped cells combine their effects
                if ((selectedCell.row != -1 && secondCell.row != -1) && (board.tileAt(selectedCell.row, selectedCell.col) != null && board.tileAt(secondCell.row, secondCell.col) != null)) {
                    Cell.TileType type = board.tileAt(selectedCell.row, selectedCell.col).getType();
                    Cell.TileType type2 = board.tileAt(secondCell.row, secondCell.col).getType();
                    // A colour special in the pair wins, and the other cell gives the colour or
                    // stack that popColorSpecial spreads.
                    if (type == Cell.TileType.icon_special || type2 == Cell.TileType.icon_special) {
                        if (type == Cell.TileType.icon_special) {
                            popColorSpecial(selectedCell, secondCell);
                        } else {
                            popColorSpecial(secondCell, selectedCell);
                        }
                    } else {
                        int firstStack = board.tileAt(selectedCell.row, selectedCell.col).stackCount;
                        int secondStack = board.tileAt(secondCell.row, secondCell.col).stackCount;
                        // Both stacks are reset before removal, so removeJewelAt does not also
                        // fire the two specials' own effects.
                        board.tileAt(selectedCell.row, selectedCell.col).stackCount = 1;
                        board.tileAt(secondCell.row, secondCell.col).stackCount = 1;
                        removeJewelAt(secondCell.row, secondCell.col, false, false, 400, true, true);
                        if (jewelGrid[selectedCell.row][selectedCell.col] != null) {
                            jewelGrid[selectedCell.row][selectedCell.col].probeIcon();
                        }
                        // Two line blasts (stacks 2 or 3) make a cross at the second cell: a full
                        // row and a full column.
                        if (firstStack < 4 && secondStack < 4) {
                            spawnHorizontalBlast(secondCell.row, secondCell.col, type2);
                            spawnVerticalBlast(secondCell.row, secondCell.col, type2);
                        } else if (firstStack >= 4 && secondStack >= 4) {
                            detonateBomb(secondCell);
                        } else if (firstStack == 3 || secondStack == 3) {
                            removeJewelAt(selectedCell.row, selectedCell.col, false, false, 50, true, true);
                            GridPosition target = pickPivotCell();
                            spawnLightningStrike(target.row, target.col, type2, true);
                        } else if (firstStack == 2 || secondStack == 2) {
                            removeJewelAt(selectedCell.row, selectedCell.col, false, false, 50, true, true);
                            GridPosition target = pickPivotCell();
                            spawnThunderStrike(target.row, target.col, type2, true);
                        }
                    }
                }
            } else {
                // Without a preferred cell, the middle of the group becomes the pivot, for example
                // index 2 of a five-cell group.
                int pivot = matches.size() / 2;
                Cell.TileType matchType = board.tileAt(matches.get(0).row, matches.get(0).col).getType();
                int baseScore = 100;
                if (matchSize >= 4) {
                    // prefer a swapped cell or one that fell as the place of the new special
                    for (int j = 0; j < matchSize; j++) {
                        GridPosition pos = matches.get(j);
                        Cell cell = board.tileAt(pos.row, pos.col);
                        if ((pos.sameAs(selectedCell) || pos.sameAs(secondCell) || (cell.fell && selectedCell.row == -1)) && !cell.active && !cell.doubled) {
                            pivot = j;
                            break;
                        }
                    }
                    GridPosition pivotCandidate = matches.get(pivot);
                    // The pivot must not be a doubled cell, so the first non-doubled cell replaces
                    // it. If all are doubled, the pivot stays.
                    if (board.tileAt(pivotCandidate.row, pivotCandidate.col).doubled) {
                        int j = 0;
                        while (true) {
                            if (j >= matchSize) {
                                break;
                            }
                            GridPosition pos = matches.get(j);
                            if (!board.tileAt(pos.row, pos.col).doubled) {
                                pivot = j;
                                break;
                            }
                            j++;
                        }
                    }
                    GridPosition pivotPos = matches.get(pivot);
                    Cell pivotCell = board.tileAt(pivotPos.row, pivotPos.col);
                    // A doubled pivot means no special is made (pivot -1), and the whole group is
                    // removed at the end, except when the group's count is -1.
                    if (pivotCell.doubled && matches.getCount() != -1) {
                        pivot = -1;
                    }
                    int pivotStack = pivotCell.stackCount;
                    // getCount holds the special count the board gave the group: 6 makes a colour
                    // special, and other values above 1 become the pivot's stack. For example, a
                    // count of 4 at combo 1 and boost 1 scores 150.
                    if (matches.getCount() > 1) {
                        if (pivot >= 0) {
                            if (matches.getCount() == 6) {
                                if (pivotCell.cleared && boardListener != null) {
                                    soundPlayer.playSound(SoundEffect.GetCoin);
                                    boardListener.onCoinCollected(getTileView(pivotPos.row, pivotPos.col, true));
                                    pivotCell.cleared = false;
									if (board.levelState.collectCoin > 0 && board.isBoardIdle(true) && boardListener != null) {
										boardListener.onBoardIdle();
									}
                                }
                                pivotCell.setType(Cell.TileType.icon_special);
                                baseScore = 200;
                            } else {
                                // Counts other than 4, 5 or 6 keep the base score of 100.
                                pivotCell.stackCount = matches.getCount();
                                if (matches.getCount() == 4 || matches.getCount() == 5) {
                                    baseScore = 150;
                                }
								if (pivotCell.cleared && boardListener != null) {
                                    soundPlayer.playSound(SoundEffect.GetCoin);
									boardListener.onCoinCollected(getTileView(pivotPos.row, pivotPos.col, true));
									pivotCell.cleared = false;
									if (board.levelState.collectCoin > 0 && board.isBoardIdle(true) && boardListener != null) {
										boardListener.onBoardIdle();
									}
								}
                            }
                            // The pivot keeps its view and becomes the special, and the other
                            // cells slide into it.
                            createSpecialFrom(matches, pivot);
                        }
                    } else {
                        // A count of 1 or less clears the long group with no special and the base
                        // score of 100.
                        for (int j = 0; j < matches.size(); j++) {
                            removeJewelAt(matches.get(j).row, matches.get(j).col, false, true, 0, true, true);
                        }
                    }
                    // pivotStack was read before the new stack was written, so it holds the stack
                    // the pivot had before this match. If the pivot was already a special, that
                    // effect fires here.
                    if (pivotStack > 1 && matches.getCount() > 1) {
                        if (pivotStack == 2) {
                            spawnHorizontalBlast(pivotPos.row, pivotPos.col, matchType);
                        } else if (pivotStack == 3) {
                            spawnVerticalBlast(pivotPos.row, pivotPos.col, matchType);
                        } else if (pivotStack == 4 || pivotStack == 5) {
                            detonateRocket(pivotPos);
                        }
                        // The old special's cell is marked frozen, so removeFrozenCells clears it
                        // after the next fall.
                        pivotCell.frozen = true;
                    }
                } else {
                    baseScore = 50;
                }
                // The score is combo times boostLevel times base. A plain 3-match at combo 2 with
                // boost 1 shows 2 * 50 * 1 = 100. When pivot is -1, the score shows at the first
                // cell.
                showScorePopup(combo * baseScore * boostLevel, matches.get(Math.max(pivot, 0)).row, matches.get(Math.max(pivot, 0)).col, matchType);
                // Removal here covers plain three-cell groups and groups whose pivot was dropped.
                // Other long groups were already cleared through createSpecialFrom or the loop
                // above.
                if (matchSize == 3 || pivot == -1) {
                    for (int j = 0; j < matchSize; j++) {
                        GridPosition pos = matches.get(j);
                        removeJewelAt(pos.row, pos.col, false, true, 0, true, true);
                    }
                }
            }
        }
    }
		
    /**
     * Covers a key locker's view and reports it to the listener. The listener call goes ahead even
     * when the view is null.
     */
    private void collectKey(int row, int col) {
        Actor tileView = getTileView(row, col, true);
		if (tileView != null) {
			soundPlayer.playSound(SoundEffect.GetKey);
			((BlockerView)tileView).addBlockerCover();
		}
		if (boardListener != null) {
			boardListener.onKeyCollected(tileView);
		}
    }

	/**
	 * Pushes every jewel in view away from gridPos, holds it 0.15 s, then returns it to its cell
	 * over 0.3 s, and shakes the whole board. The centre cell, views already on fruitLayer2 and
	 * empty cells are left alone.
	 */
	private void pushJewelsAway(final GridPosition gridPos) {
        float centerX = (gridPos.row + 0.5f) * 70.0f;
        float centerY = (((board.height - 1) - gridPos.col) + 0.5f) * 70.0f;
        int viewLeft = board.viewLeft;
        int viewRight = (viewLeft + board.viewSize) - 1;
        int viewTop = board.viewTop;
        int viewBottom = (viewTop + board.viewSize) - 1;
        for (int col = viewLeft; col <= viewRight; ++col) {
            for (int row = viewTop; row <= viewBottom; ++row) {
                if (board.inView(col, row)) {
                    final Actor actor = jewelGrid[col][row];
                    if (actor == null || (gridPos.row == col && gridPos.col == row) || actor.getParent() == fruitLayer2) continue;
                    float dx = ((float)col + 0.5f) * 70.0f - centerX;
                    float dy = (((float)(board.height - 1) - (float)row + 0.5f) * 70.0f - centerY);
                    float distance = (float)Math.sqrt(dx * dx + dy * dy);
                    // The push length is 9800 / (1.2 * distance). A neighbour 70 units away moves
                    // about 117 units, and one 140 units away about 58, so the push fades with
                    // distance.
                    float velocity = 9800.0f / (1.2f * distance);
                    // Moving the view to fruitLayer2 makes the Effect state wait until it is back
                    // in place.
                    fruitLayer2.addActor(jewelGrid[col][row]);
					final GridPosition target = new GridPosition(col, row);
                    // push the jewel away, pause, then move it back to its cell
                    actor.addAction(Actions.sequence(Actions.moveBy(dx * velocity / distance, velocity * dy / distance, 0.3f, Interpolation.exp5Out), Actions.delay(0.15f), Actions.moveTo((float)col * 70.0f, (float)(board.height - 1 - row) * 70.0f, 0.3f, Interpolation.exp5In), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (!actor.hasParent()) {
                                return;
                            }
                            // Still-blocked cells join their group instead of going back to
                            // fruitLayer. Sprites no longer attached (hasParent() false) are left alone.
                            if (BoardController.this.board.tileAt(target.row, target.col).isBlocked() && actor.getParent().equals(BoardController.this.fruitLayer2)) {
                                BoardController.this.linkFruitToGroup(actor, target);
                                return;
                            }
                            BoardController.this.fruitLayer.addActor(actor);
                        }
                    })));
                }
            }
        }
        // shake the board
        setPosition(boardOffsetX - 4.0f, boardOffsetY);
        // The shake starts 4 units left of rest and makes eight 8-unit swings of 0.07 s, 0.56 s in
        // all, before the board is set back to boardOffsetX and boardOffsetY.
        addAction(Actions.sequence(Actions.repeat(8, Actions.sequence(Actions.moveBy(8.0f, 0.0f, 0.035f), Actions.moveBy(-8.0f, 0.0f, 0.035f))), Actions.run(new Runnable() {
		  @Override
            public void run() {
              setPosition(boardOffsetX, boardOffsetY);
            }})));
    }

    /**
     * Flies each actor in dropList to a board cell and applies it to the model there. When the
     * last actor leaves fruitLayer2, the machine goes to RefreshBoard if no move remains,
     * otherwise to PrepareWait.
     */
    private void dropNewItems() {
        for (int j = 0; j < dropList.size(); ++j) {
            int rx, ry;
            // While a hint is set, the first drops go to the board's pending match cells and take
            // the cell defaults there.
            if (isHintShown && j < board.pendingMatches.size()) {
                rx = board.pendingMatches.get(j).row; ry = board.pendingMatches.get(j).col;
				board.applyCellDefaults(rx, ry);
            } else {
                Cell cell;
                // pick a random free regular cell that is not pending
                do {rx = MathUtils.random(board.viewLeft, board.viewSize + board.viewLeft - 1); ry = MathUtils.random(board.viewTop, board.viewSize + board.viewTop - 1); cell = board.tileAt(rx, ry);}
                while (!Cell.isMatchable(cell.getType()) || cell.chainLevel > 0 || cell.iceLevel > 0 || cell.superChainLevel > 0 || board.pendingMatches.containsPosition(new GridPosition(rx, ry)));
				// A random plain cell with no chain, ice or super chain and no pending match gets
				// a blocker. The loop needs at least one such cell in view to end.
				board.placeBlocker(rx, ry);
			}
            final TextureImage tex = (TextureImage)dropList.get(j);
            fruitLayer2.addActor(tex);
            // The actor lands centred in the target cell.
            float targetX = (float)rx * 70.0f + (70.0f - tex.getWidth()) / 2.0f;
            float targetY = (float)(board.height - 1 - ry) * 70.0f + (70.0f - tex.getHeight()) / 2.0f;
            tex.clearActions();
            final int cx = rx; final int cy = ry;
            // FileUtils.distance gives the flight's duration, then the actor fades for 0.15 s
            // before the cell's view refreshes.
            tex.addAction(Actions.sequence(Actions.moveTo(targetX, targetY, FileUtils.distance(tex.getX(), tex.getY(), targetX, targetY)), Actions.alpha(0f, 0.15f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    tex.remove();
					if (jewelGrid[cx][cy] != null) {
						jewelGrid[cx][cy].refresh(board.tileAt(cx, cy));
					}
                    // Only the callback that finds fruitLayer2 empty decides the next state, so it
                    // runs once, after the last drop.
                    if (fruitLayer2.getChildren().size == 0) {
                        if (board.findAllMatches().isEmpty()) {
							state = BoardController.BoardState.RefreshBoard;
							return;
						}
						state = BoardController.BoardState.PrepareWait;
                    }
                }
            })));
        }
        dropList.clear();
    }

    /**
     * Kills a spider only in phase 0, as counted down by moveSpiders. In other phases the hit is
     * ignored.
     */
    private void killSpider(int row, int col) {
        Cell cell = board.tileAt(row, col);
        if (cell.phase == 0) {
            Actor tileView = getTileView(row, col, true);
            if (boardListener != null) {
                soundPlayer.playSound(SoundEffect.KillSpider);
                SpiderCard spiderCard = (SpiderCard)((BlockerView) tileView).findChildByTag("ICON_TAG");
                boardListener.onSpiderCleared(spiderCard.getSpiderSprite());
            }
            ((BlockerView)tileView).playFadeOut();
            AnimatedActor actor = new AnimatedActor(breakEffects.get("flipblocker_break"));
            actor.setPosition(((float) row + 0.5f) * 70.0f, ((((float) (board.height - 1)) - col + 0.5f) * 70.0f));
            effectLayer.addActor(actor);
            actor.resetAnimation();
            fruitLayer2.addActor(new CountdownActor());
            jewelGrid[row][col] = null;
            board.resetCell(row, col);
            if (board.isBoardIdle(true) && this.boardListener != null) {
                this.boardListener.onBoardIdle();
            }
        }
    }

	/**
	 * Applies the booster chosen at touch time at pos, then runs the board from Effect. Each kind
	 * clears the tapped cell, except the colour clear, which also takes the tapped cell since it
	 * shares the tapped type, and then adds its own effect.
	 */
	private void useBooster(GridPosition pos, Cell.BoostKind boostKind) {
        board.clearFlags();
        if (boostKind != Cell.BoostKind.Special) {
            stateTimer = 0.0d;
            state = BoardState.None;
        }
        Cell cell = board.tileAt(pos.row, pos.col);
        // A booster on a non-matchable cell colours its thunder as Type1.
        Cell.TileType regularType = Cell.TileType.Type1;
        if (cell != null && Cell.isMatchable(cell.getType())) {
        	regularType = cell.getType();
        }
        if (boostKind == Cell.BoostKind.Hammer) {
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            soundPlayer.playSound(SoundEffect.Hammer);
        } else if (boostKind == Cell.BoostKind.Boom) {
            // The bomb is set off before the centre cell is removed, since its pick listener skips
            // the centre.
            detonateRocket(pos);
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
        } else if (boostKind == Cell.BoostKind.ThunderH) {
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            spawnHorizontalBlast(pos.row, pos.col, regularType);
        } else if (boostKind == Cell.BoostKind.ThunderV) {
            // The column blast starts from the top of the view block: col is rounded down to a
            // multiple of viewSize, so with viewSize 9, col 13 becomes 9. The caller's pos is
            // changed too.
            pos.col = board.viewSize * (pos.col / board.viewSize);
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            spawnVerticalBlast(pos.row, pos.col, regularType);
        } else if (boostKind == Cell.BoostKind.Special) {
            // The colour clear takes every cell of the tapped type in view and removes them
            // through removeCells' lightning.
            Cell.TileType type = board.tileAt(pos.row, pos.col).getType();
            soundPlayer.playSound(SoundEffect.ColorPop);
            MatchList cells = new MatchList();
            int viewRight = board.viewLeft + board.viewSize;
            for (int x = board.viewLeft; x < viewRight; x++) {
                int viewBottom = board.viewTop + board.viewSize;
                for (int y = board.viewTop; y < viewBottom; y++) {
                    if (board.tileAt(x, y).isType(type)) {
                        cells.add(new GridPosition(x, y));
                    }
                }
            }
            removeCells(pos, 1, cells);
        } else if (boostKind == Cell.BoostKind.Nova) {
            // Nova uses the area storm, coloured Type1.
            removeJewelAt(pos.row, pos.col, false, true, 50,true,true);
            spawnAreaBlast(pos.row, pos.col, Cell.TileType.Type1);
        }
        // A booster turn gets no toxic spread and no skeleton throw: both stay blocked until the
        // next Wait.
        toxicSpreadBlocks = 1;
        skeletonThrowBlocks = 1;
        stateTimer = 0.0d;
        state = BoardState.Effect;
        // Boosters also count as a tutorial step, so applyNextStep advances it if one is active.
        applyNextStep();
    }

    /**
     * Applies one hit to a cell. An outer layer (ice, chain, super-chain head, blocker size)
     * absorbs it first. Otherwise the jewel is collected or faded, its stacked or colour special
     * fires, neighbours are hit and the cell is reset. skipNeighbors stops the neighbour hits for
     * blasts, and score adds a popup. commit false leaves the model cell and view in place, as for
     * the source of a new special.
     */
    final void removeJewelAt(int row, int col, boolean skipNeighbors, boolean triggerSpecials, int score, boolean showFade, boolean commit) {
        Cell cell = board.tileAt(row, col);
        Actor tileView;
        Actor jewel = jewelGrid[row][col];
        // A view still on fruitLayer2 goes back to a resting layer first, so an interrupted
        // animation does not keep holding up the turn.
        if (jewel != null && jewel.getParent() == fruitLayer2) {
            if (cell.isBlocked()) {
                linkFruitToGroup(jewelGrid[row][col], new GridPosition(row, col));
            } else {
                fruitLayer.addActor(jewelGrid[row][col]);
            }
        }
        // A pinned stretch is released on any hit, even one absorbed by ice or chains below.
        if (cell.pinned) {
            releaseStretch(row, col);
        }
        // Only one layer kind is hit per call, in this order, so a cell with ice and a chain loses
        // its ice first.
        if (cell.iceLevel > 0) {
            breakIce(row, col, true);
        } else if (cell.chainLevel > 0) {
            breakChainLock(row, col);
        } else if (cell.superChainLevel > 0) {
            // Only the head of a super chain (no superChainSource) breaks it. Links further along
            // are ignored here.
            if (cell.superChainSource == null) {
				breakSuperChain(row, col);
			}
        } else if (cell.size > 0) {
			// A BigSLocker gets the first colour in its bundle so breakTile accepts it. Other
			// blockers get sqEmpty, which the SLocker check lets through.
			breakTile(cell.isType(Cell.TileType.BigSLocker) && cell.bundle.size() > 0 ? cell.bundle.get(0) : Cell.TileType.sqEmpty, row, col, true);
        } else if (Cell.isMatchable(cell.getType())) {
            // The background layer of a plain jewel breaks together with the jewel.
            breakKeyOrBackplane(row, col);
            // A doubled cell is not removed. It is flagged and its icon animates, and moveScarabs
            // later moves or collects flagged doubled cells.
            if (cell.doubled) {
                cell.flagged = true;
                tileView = getTileView(row, col, true);
                if (tileView instanceof BlockerView) {
                    ((AnimatedIcon) ((BlockerView)(tileView)).findChildByTag("ICON_TAG")).playAnimation();
                }
            } else {
                int stackCount = cell.stackCount;
                tileView = getTileView(row, col, true);
                if (tileView instanceof BlockerView) {
                    // The removal goes ahead unless the call commits on a hidden cell holding a
                    // special. That case marks the cell stuck and returns, leaving the newly made
                    // special untouched.
                    if (!commit || (stackCount <= 1 && !cell.isType(Cell.TileType.icon_special)) || !cell.hidden) {
						// A jewel whose type is a collect goal not yet met goes to the listener,
						// with a flag for an X2 bonus. Otherwise it shows its break particles.
						int missionIndex = board.levelState.collectTypes.indexOf(cell.getType());
						if (missionIndex < 0 || board.levelState.collectCounts.get(missionIndex) >= board.levelState.collectTargets.get(missionIndex)) {
							if (!cell.isType(Cell.TileType.icon_special) && showFade && commit) {
								AnimatedActor actor = new AnimatedActor(breakEffects.get(cell.getType() + "_dis"));
								actor.setPosition(((float) row + 0.5f) * 70.0f, ((((float) (board.height - 1)) - col + 0.5f) * 70.0f));
								effectLayer.addActor(actor);
								actor.resetAnimation();
								fruitLayer2.addActor(new CountdownActor());
							}
						} else if (boardListener != null) {
							soundPlayer.playSound(SoundEffect.GetJewelMission);
							boardListener.onTileCollected(tileView, cell.getType(), cell.bonus == Cell.BonusKind.X2);
						}
                        // The view fades only when committing. Without commit it stays to become
                        // the new special.
                        if (commit) {
                            ((BlockerView)(tileView)).playFadeOut();
                        }
                    } else {
                        cell.stuck = true;
                        return;
                    }
                }
                // A stacked special adds 200 points and fires its effect. For example, a blast hit
                // scoring 50 on a stack-2 cell shows 250 * combo * boostLevel.
                if (triggerSpecials && commit) {
                    if (stackCount > 1) {
                        if (stackCount == 2) {
                            spawnHorizontalBlast(row, col, cell.getType());
                        } else if (stackCount == 3) {
                            spawnVerticalBlast(row, col, cell.getType());
                        } else if (stackCount == 4 || stackCount == 5) {
                            detonateRocket(new GridPosition(row, col));
                        }
                        score += 200;
                    } else if (cell.isType(Cell.TileType.icon_special)) {
                        popColorSpecial(new GridPosition(row, col), new GridPosition(-1, -1));
                    }
                }
                // An empty cell gives no score, neighbour hits, effect or coin.
                if (!cell.isType(Cell.TileType.sqEmpty)) {
                    if (score > 0) {
                        showScorePopup(score * combo * boostLevel, row, col, cell.getType());
                    }
                    if (!skipNeighbors) {
                        activateNeighbors(row, col);
                    }
                    if (commit) {
                        // The cell's stored effect runs only when the cell really goes.
                        activateSpecial(row, col);
                    }
					if (cell.cleared && boardListener != null) {
						soundPlayer.playSound(SoundEffect.GetCoin);
						boardListener.onCoinCollected(tileView);
						cell.cleared = false;
						if (board.levelState.collectCoin > 0 && board.isBoardIdle(true) && boardListener != null) {
							boardListener.onBoardIdle();
						}
					}
                    if (commit) {
                        // The reset comes last because activateNeighbors, activateSpecial and the
                        // coin check all read this cell first.
                        board.resetCell(row, col);
                    }
                }
                if (commit) {
					jewelGrid[row][col] = null;
				}
            }
        } else if (cell.isEmpty() && cell.bonusLevel > 0) {
            breakKeyOrBackplane(row, col);
        } else if (cell.isType(Cell.TileType.Torch)) {
            lightTorch(row, col);
        } else if (cell.isType(Cell.TileType.Child)) {
            // a child cell hits the big locker it belongs to
            Cell.TileType type = Cell.TileType.sqEmpty;
            // A child cell's parent field points to its locker, and the hit is passed on to
            // that parent.
            if (board.tileAt(cell.parent.row, cell.parent.col).isType(Cell.TileType.BigSLocker) && !board.tileAt(cell.parent.row, cell.parent.col).bundle.isEmpty()) {
                // The parent's first bundle colour is used so a BigSLocker child hit is accepted
                // like a direct one.
                type  = board.tileAt(cell.parent.row, cell.parent.col).bundle.get(0);
            }
            breakTile(type, cell.parent.row, cell.parent.col, true);
        } else if (cell.isType(Cell.TileType.LockerU)) {
				collectKey(row, col);
        } else if (cell.isType(Cell.TileType.FlipOn)) {
            breakFlipBlocker(row, col);
        } else if (cell.isType(Cell.TileType.Spider)) {
            killSpider(row, col);
        }
	}

    /**
     * Nudges every jewel view in view by 3 units and back over 0.07 s. act calls it every 0.07 s
     * while the score boost is on.
     */
    private void shakeFruits() {
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			if(jewelGrid[i][j] == null) continue;
    			// Half the jewels pick a horizontal nudge, left or right with equal chance. The
    			// rest pick up or down.
    			boolean horizontal = MathUtils.randomBoolean();
    			float x = -3f, y = 0;
    			if(horizontal) { // ben trai
    				if(!MathUtils.randomBoolean()) { // ben phai
    					x = 3f;
    				}
    			} else { // tren
    				if(MathUtils.randomBoolean()) { // xuong duoi
    					y = -3f;
    					x = 0f;
    				} else {
    					x = 0f;
    					y = 3f;
    				}
    			}
    			jewelGrid[i][j].addAction(Actions.sequence(
    					Actions.moveBy(x, y, 0.035f),
    					Actions.moveBy(-x, -y, 0.035f)));
    		}
    	}
    }
    
    private void idleStep() {
    	
    }
    
    /**
     * Opens or closes every flip blocker at the end of a turn: phases 0 and 1 swap, 2 and 3 swap,
     * and 5 goes to 1. Only even phases take hits, so each flip changes whether a blocker can be
     * cleared. Nothing changes once the level's flip goal is done.
     */
    private void flipDoors() {
    	if(board.levelState.clearFlipDone < board.levelState.clearFlip) {
        	for(int i = board.viewTop; i < board.viewTop + board.viewSize; i++) {
        		for(int j = board.viewLeft; j < board.viewLeft + board.viewSize; j++) {
        			Cell cell = board.tileAt(j, i);
        			if(cell.isType(Cell.TileType.FlipOn)) {
        				if(cell.phase == 0) {
        					cell.phase = 1;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				} else if(cell.phase == 1) {
        					cell.phase = 0;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
        				} else if(cell.phase == 2) {
        					cell.phase = 3;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				} else if(cell.phase == 3) {
        					cell.phase = 2;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
        				} else if(cell.phase == 5) {
        					cell.phase = 1;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				}
        				Actor actor = this.getTileView(j, i, true);
        				if(actor != null) {
        					BlockerView blocker = (BlockerView) actor;
        					blocker.updateIcon(cell);
        				}
        			}
        		}
        	}
    	}
    }

    /**
     * Makes up to four bonus picks per call, each taking a random cell out of bonusTargets so no
     * cell is picked twice, and turns each picked cell into a special. bonusTargets must hold at
     * least as many entries as picks made, since random(0, size - 1) is used as an index.
     */
    private void makeRandomSpecials() {
    	soundPlayer.playSound(SoundManager.SoundEffect.MoveRemain);
    	// Each pick takes a random remaining target, so bonusTargets shrinks by one per pick.
    	for(int i = 0; bonusCount > 0 && i < 4; i++) {
    		int index = MathUtils.random(0, bonusTargets.size() - 1);
    		final GridPosition pos = bonusTargets.get(index);
    		bonusTargets.remove(index);
			final Actor view = getTileView(pos.row, pos.col, true);
			if(view != null) {
				if(fruitLayer2 != null) {
					// The view waits on fruitLayer2 until the listener's runLater callback puts it
					// back, which holds the turn during the reveal.
					fruitLayer2.addActor(view);
					if(boardListener != null) {
						boardListener.runLater(view, new GameView.Callback() {
							@Override
							public void run() {
								showScorePopup(500, pos.row, pos.col, board.tileAt(pos.row, pos.col).getType());
								// Gives the picked cell a stack count of 2 to 4, assuming
								// random's upper bound is inclusive as its other uses here
								// suggest.
								board.tileAt(pos.row, pos.col).stackCount = MathUtils.random(2, 4);
								BlockerView blocker = (BlockerView) view;
								blocker.updateIcon(board.tileAt(pos.row, pos.col));
								Interpolation easing = Interpolation.sine;
								blocker.addAction(Actions.sequence(
										Actions.scaleBy(0.25f, 0.25f, 0.1f, easing),
										Actions.delay(0.1f),
										Actions.scaleBy(-0.25f, -0.25f, 0.05f, easing)));
								fruitLayer.addActor(view);
							}
						});
					}
				}
			}
			// The listener counts one spent bonus move per pick, whether or not the cell had a
			// view.
			if(boardListener != null) {
				boardListener.onBonusMoveSpent(false);
			}
			--bonusCount;
		}
    }
    
    /**
     * Counts each spider's phase down by one per turn and wraps -1 back to 2, so a spider is
     * killable (phase 0) one turn in three. From phase 1 it goes to 0 and plays DoorOpen, and from
     * phase 0 to -1, then 2, with DoorClose.
     */
    private void moveSpiders() {
		// Spiders stop moving once the level's spider goal is done.
		if(board.levelState.clearSpiderDone < board.levelState.clearSpider) {
    		for(int i = board.viewTop; i < board.viewTop + board.viewSize; i++) {
    			for(int j = board.viewLeft; j < board.viewLeft + board.viewSize; j++) {
    				Cell cell = board.tileAt(j, i);
    				if(cell.isType(Cell.TileType.Spider)) {
    					cell.phase--;
    					if(cell.phase == 0) {
    						soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
    					} else {
    						soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
    					}
    					if(cell.phase < 0) {
        					cell.phase = 2;
        				}
        				Actor actor = this.getTileView(j, i, true);
        				if(actor != null) {
        					BlockerView blocker = (BlockerView) actor;
        					blocker.updateIcon(cell);
        				}
    				}
    			}
    		}
		}
    }
    
    /**
     * Shuffles the plain jewels until the board has no ready match but at least one possible move,
     * giving up after 40 tries. The views fly to the board centre and jiggle, and dropFruits later
     * sends each to its new cell.
     */
    private boolean shuffleBoard() {
    	// The gather point is the lower-left corner of the middle cell. With viewLeft 0 and
    	// viewSize 9, x is 280.
    	float x = (board.viewLeft + (board.viewSize - 1)/2f) * 70f;
    	float y = (board.height -1 - (board.viewTop + (board.viewSize - 1)/2f)) * 70f;
    	ArrayList<Integer> pos = new ArrayList<>();
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			Cell cell = board.tileAt(i, j);
    			// Specials, active cells and blockers keep their places. Only plain single-stack
    			// jewels are shuffled.
    			if(Cell.isMatchable(cell.getType()) && !cell.active && cell.stackCount == 1) {
    				// Positions are encoded as i * height + j and decoded with / and %. With
    				// height 9, (3,4) becomes 31, which decodes as 31 / 9 = 3 and 31 % 9 = 4.
    				pos.add(i*board.height + j);
    				Actor actor = getTileView(i, j, true);
                    if(actor != null) {
                    	fruitLayer2.addActor(actor);
    					float rx = MathUtils.random(0f, 35f), ry = MathUtils.random(0f, 35f);
                        final BlockerView blocker = (BlockerView) actor;
    					// After 0.3 s at the centre, the view jiggles four times (0.8 s) and
    					// returns to fruitLayer. It is still drawn at the centre until dropFruits
    					// moves it.
    					blocker.addAction(Actions.sequence(
    									Actions.moveTo(x,y, 0.3f),
    									Actions.moveBy(-rx,-ry,0.05f),
    									Actions.repeat(4, Actions.sequence(
    											Actions.moveBy(rx*2,ry*2,0.1f),
    											Actions.moveBy(-rx*2,-ry*2,0.1f))),
    											Actions.moveBy(rx,ry,0.05f),
    									Actions.run(new Runnable() {
											@Override
											public void run() {
												fruitLayer.addActor(blocker);
											}
    									})));
                    }
    			}
    		}
    	}
    	
    	boolean success = false;
    	int attempts = 0;
    	do {
        	int count = pos.size();
            // Each position swaps with a random one. The views in jewelGrid swap along with the
            // model, so each view keeps its own tile.
            for(int i = 0; i < count; i++) {
                int j = MathUtils.random(0, count-1);
                if(i != j) {
                	int x0 = pos.get(i)/board.height;
                    int y0 = pos.get(i)%board.height;
                    int x1 = pos.get(j)/board.height;
                    int y1 = pos.get(j)%board.height;
        			board.tileAt(x0, y0).swapWith(board.tileAt(x1, y1));
        			BlockerView item = jewelGrid[x0][y0];
        			jewelGrid[x0][y0] = jewelGrid[x1][y1];
        			jewelGrid[x1][y1] = item;
                }
            }
        	// A shuffle is rejected if it leaves a ready match (findAnyGroup) or no possible move
        	// (findAllMatches).
        	if(board.findAnyGroup().isEmpty() && !board.findAllMatches().isEmpty()) {
        		success = true;
        	}
        	attempts++;
        	if(!success && attempts == 40) { // Không tìm thấy kết quả trong 40 lần thử coi như kẹt
        		return false;
        	}
    	} while(!success);
    	
    	return true;
    }
    
    /**
     * Every cell in the group that has no superChainSource is tied to the first cell with
     * superChainLevel > 0. A chain effect slides from that cell to the start cell, taking 0.2 s
     * per cell of straight-line distance, and then breaks the chain at the source.
     */
    private void connectChain(final MatchList group) {
        GridPosition chainStart = null;
        // Only the first super-chain head in the group is linked to.
        for (int k = 0; k < group.size(); k++) {
            GridPosition c = group.get(k);
            if (board.tileAt(c.row, c.col).superChainLevel > 0) {
                chainStart = c;
                break;
            }
        }
        
        if (chainStart != null) {
            for (int k = 0; k < group.size(); k++) {
                GridPosition c = group.get(k);
                final GridPosition chainSource;
                // Cells already given a source keep it. The head itself usually gets itself as
                // source, so removeJewelAt's super-chain branch skips it and it breaks only
                // through links.
                if (board.tileAt(c.row, c.col).superChainSource == null) {
                    board.tileAt(c.row, c.col).superChainSource = chainSource = chainStart;
                    final TextureImage chainEffectActor = new TextureImage(Assets.getMainIconPak().findRegion("super_chain_back"), 70f, 70f);
                    chainEffectActor.setPosition(c.row * 70f, (board.height - 1 - c.col) * 70f);
                    // The link art goes to the back of effectLayer, under the break particles.
                    effectLayer.addActorAt(0, chainEffectActor); 
                    // Distance is straight-line, in cells. A link from (2,6) to a head at (2,3)
                    // covers 3 cells and takes 0.6 s after the 0.15 s delay.
                    float distance = (float) Math.sqrt((chainStart.col - c.col)
                            * (chainStart.col - c.col) + (chainStart.row - c.row)
                            * (chainStart.row - c.row));
                    
                    chainEffectActor.addAction(Actions.sequence(Actions.delay(0.15f),
                    		Actions.moveTo(chainStart.row
                                    * 70f, (board.height - 1 - chainStart.col)
                                    * 70f, distance * 0.2f),
                    		Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    chainEffectActor.remove();
                                    breakSuperChain(chainSource.row, chainSource.col);
                                }
                            })));
                }
            }
        }
    }
    
    /**
     * Sends each plain jewel view from wherever shuffleBoard left it to its own cell in 0.3 s,
     * accelerating.
     */
    private void dropFruits() {
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			Cell cell = board.tileAt(i, j);
    			// The same filter as shuffleBoard, so exactly the views gathered there are sent
    			// home.
    			if(!Cell.isMatchable(cell.getType()) || cell.active || cell.stackCount != 1) continue;
    			Actor actor = getTileView(i, j, true);
    			if(actor != null) {
    				float y = (board.height - 1 - j) * 70f;
                    final BlockerView blocker = (BlockerView) actor;
                    // On fruitLayer2 during the move, so RefreshBoardFinish waits until all have
                    // landed.
                    fruitLayer2.addActor(blocker);
                    blocker.addAction(Actions.sequence(Actions.moveTo(i * 70f,y, 0.3f, Interpolation.exp5In),
    				        Actions.run(new Runnable() {
    					@Override
    					public void run() {
    						fruitLayer.addActor(blocker);
    					}
    	        	})));
    			}
    		}
    	}
    }
    
    /**
     * A cell is valid for board art when it lies inside the board and is not an active Hole. An
     * inactive Hole still counts as part of the board.
     */
    private boolean isValidCell(int x, int y) {
        if(x < 0 || x >= board.width || y < 0 || y >= board.height ||
                (board.tileAt(x, y).isType(Cell.TileType.Hole) && board.tileAt(x, y).active)) {
            return false;
        }
        
        return true;
    }
    
    // Pans the board along the start points, then switches the view and rechecks the board
  	private void runCycleAnimation() {
  	    // A new board view starts with the toxic spread blocked and the skeleton throw allowed.
  	    boosterUsed = false;
  	    toxicSpreadBlocks = 1;
  	    skeletonThrowBlocks = 0;
  		// With several start points, the board pans through every point after the current one, 1.5
  		// s per point, before switching. With pathIndex 0 and three points, it visits points 1 and
  		// 2 after a 0.3 s delay, 3.3 s in all.
  		if(board.startPoints.size() > 1) {
    		ParallelAction sequence = new SequenceAction();
    		int index = board.pathIndex;
    		// From the first point it walks forward, and from any other it walks back toward 0.
    		int step = (index == 0 ? 1 : -1);
    		index += step;
    		while(index >= 0 && index < board.startPoints.size()) {
    			// The board moves left by the point's row in cells, so that column reaches the
    			// left edge. A point at row 3 gives x -210.
    			float desX = 0 - board.startPoints.get(index).row * 70f;
    			desX -= board.startPoints.get(index).row != 0 ? (0 * 70f) : 0;
    			
    			float desY = 0 * 70f;
    			// Vertically the board moves by (height - viewSize - col) cells. With height 18
    			// and viewSize 9, a point at col 9 gives y 0 and one at col 0 gives -630.
    			desY -= (board.height - board.viewSize - board.startPoints.get(index).col) * 70f;
    			desY -= board.startPoints.get(index).col == 0 && board.height > board.viewSize ? (0 * 70f) : 0;
    			
    			sequence.addAction(Actions.moveTo(desX, desY, 1.5f));
    			index += step;
    		}
    		addAction(Actions.sequence(
    				Actions.delay(0.3f),
    				sequence,
    				Actions.run(new Runnable() {
						@Override
						public void run() {
							// pathIndex flips between the first and last start point, and the view
							// window follows it.
							board.pathIndex = (board.pathIndex == 0 ? (board.startPoints.size()-1) : 0);
		  					board.viewTop = board.startPoints.get(board.pathIndex).col;
		  					board.viewLeft = board.startPoints.get(board.pathIndex).row;
		  					board.onUpdate();
		  					skipSpecialsOnce = true;
		  					state = BoardState.CheckBoard;
		  					boardOffsetX = getX();
		  					boardOffsetY = getY();
						}
  					})
    				));
  		} else {
  			// A single start point needs no pan, so the board goes straight to CheckBoard.
  			board.onUpdate();
  			skipSpecialsOnce = true;
		    state = BoardState.CheckBoard;
		    boardOffsetX = getX();
			boardOffsetY = getY();
  		}
  	}
    
    /**
     * Big explosion centred on bombCell. Each cell it picks is removed without neighbour hits, the
     * centre is left for the caller, and stretch bonuses spread over the blast area before the
     * push.
     */
    private void detonateBomb(final GridPosition bombCell) {
        final GridPosition centerCell;
        centerCell = new GridPosition(bombCell);
        
        BombExplosion explosion = new BombExplosion(centerCell, board, new GameView.PickListener() {
        	@Override
        	public void onPick(int x, int y) {
        		// The centre is excluded because the caller removes it, with its own score.
        		if(!(centerCell.row == x && centerCell.col == y)) {
        			removeJewelAt(x, y, true, true, 50, true, true);
        		}
        	}
        });
        
        stretchCells(explosion.getCells(), false);
        animLayer.addActor(explosion);
        soundPlayer.playSound(SoundManager.SoundEffect.Explostion);
        pushJewelsAway(bombCell);
    }
    
    /**
     * The same as detonateBomb but with the smaller explosion. Stacks of 4 or 5 and Boom effects
     * use it.
     */
    private void detonateRocket(final GridPosition rocket) {
        final GridPosition centerCell = new GridPosition(rocket);
        SmallBombExplosion explosion = new SmallBombExplosion(centerCell, board, new GameView.PickListener() {
        	@Override
        	public void onPick(int x, int y) {
        		if(!(centerCell.row == x && centerCell.col == y)) {
        			removeJewelAt(x, y, true, true, 50, true, true);
        		}
        	}
        });
        
        stretchCells(explosion.getCells(), false);
        animLayer.addActor(explosion);
        soundPlayer.playSound(SoundManager.SoundEffect.Explostion);
        pushJewelsAway(rocket);
    }
    
    // Minh hoa mui ten
  	private void animateArrows() {
  		// For each fall path, animates an arrow along it to show where jewels enter and flow. act
  		// repeats this every 15 s in Wait.
  		for(int k = 0, size = board.level.paths.size(); k < size; k++) {
  			ArrayList<GridPosition> path = board.level.paths.get(k);
  			ParallelAction moves = new SequenceAction();
  			moves.addAction(Actions.alpha(1f, 0.2f));
  			int x = 0, y = 0;
  			// A line anchor, when set, overrides the path's first cell as the arrow's start.
  			if(board.lineAnchors.get(k) != null) {
  				x = board.lineAnchors.get(k).row;
  	  			y = board.lineAnchors.get(k).col;
  			} else {
  				x = path.get(0).row;
	  			y = path.get(0).col;
			}
  			final TextureImage arrow = new TextureImage(Assets.getMainEffectPak().findRegion("arrow"));
  			arrow.setTouchable(Touchable.disabled);
  			arrow.setColor(1, 1, 1, 0);
  			// The origin uses the width twice, so the arrow turns about its centre only if it is
  			// square.
  			arrow.setOrigin(arrow.getWidth()/2f, arrow.getWidth()/2f);
  	  		arrow.setPosition(x * 70f + (70f - arrow.getWidth())/2f, (board.height - 1 - y) * 70f + (70f - arrow.getWidth())/2f);
  			for(int i = 1; i < path.size(); i++) {
  				// A row of -1 marks a gap in the path: the arrow fades out there, and at the next
  				// point it jumps and fades back in.
  				if(!(path.get(i).row == -1)) {
  					int sx = path.get(i-1).row - path.get(i).row;
  					int sy = path.get(i-1).col - path.get(i).col;
  					// The arrow points along the step from the previous point: 180 when col
  					// decreases, -90 when row decreases, 90 when row increases, 0 when col
  					// increases.
  					if(sy > 0) {
  						moves.addAction(Actions.rotateTo(180));
  					} else {
	  					if(sx > 0) {
		  	  				moves.addAction(Actions.rotateTo(-90));
	  					} else if(sx < 0){
	  	  	  				moves.addAction(Actions.rotateTo(90));
	  					} else {
	  						moves.addAction(Actions.rotateTo(0));
	  					}
  					}
  					float desX = path.get(i).row * 70f + (70f - arrow.getWidth())/2f;
  	  	  			float desY = (board.height - 1 - path.get(i).col) * 70f + (70f - arrow.getWidth())/2f;
  	  	  			// Moves take 0.11 s per cell of Manhattan distance, so a step from (2,0) to
  	  	  			// (2,4) takes 0.44 s.
  	  	  			if(path.get(i-1).row != -1) {
  	  	  				moves.addAction(Actions.moveTo(desX, desY, (Math.abs(path.get(i).row - x) + Math.abs(path.get(i).col - y)) * 0.11f));
  	  	  			} else {
  	  	  				moves.addAction(Actions.moveTo(desX, desY));
  	  	  				moves.addAction(Actions.alpha(1f, 0.1f));
  	  	  			}
  				} else {
  					moves.addAction(Actions.alpha(0f, 0.1f));
  				}
  				x = path.get(i).row;
  	  			y = path.get(i).col;
  			}
  			// After the last point, the arrow fades for 0.2 s and removes itself.
  			moves.addAction(Actions.alpha(0f, 0.2f));
  			moves.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					arrow.remove();
				}
  			}));
  			arrow.addAction(moves);
  	        effectLayer.addActor(arrow);
  		}
    }
    
    // Shows the current step's help message and brings its cells to the effect layer
    private void showLevelMessage() {
        // The level has an active tutorial step: any old dialog is replaced, and the step's cells
        // are lifted onto effectLayer above the blur.
        if(board.levelState.hasObjective) {
            if(bannerView != null) {
                bannerView.remove();
                bannerView = null;
            }
            int index = board.levelState.chainIndex;
            
            // Level 150 marks its second step as extra, which lets any touch advance it and stops
            // its wobble.
            if(board.level.level == 150 && index == 1) {
                board.levelState.isExtra = true;
            }
            // Past the last group, the tutorial is over and no dialog is shown.
            if(index >= board.levelState.cellGroups.size()) {
                board.levelState.hasObjective = false;
                return;
            }
        	if(boardListener !=  null) {
        		boardListener.updateMoves();
        	}
        	String message = board.levelState.helpTexts.get(index);
            GridPosition targetCell = board.levelState.goalCells.get(index);
            effectLayer.addActor(blurBackground);
            Vector2 goal = localToStageCoordinates(new Vector2(targetCell.row - getX(), targetCell.col));
            bannerView = new MessageDialog(message, goal.x, goal.y);
            
            // Closing the dialog advances the tutorial just like performing the step.
            bannerView.setOnClose(new GameView.Callback() {
                @Override
                public void run() {
                	applyNextStep();
                }
            });
            boardListener.addChild(bannerView);

            // Them hieu ung animation
            MatchList chain = board.levelState.cellGroups.get(index);
            for(int i = 0; i < chain.size(); i++) {
                GridPosition cell = chain.get(i);
                // The background sprite and the jewel view of each step cell both move to
                // effectLayer so they show above the blur.
                Actor wall = getTileView(cell.row, cell.col,false);
                if(wall != null) {
                    effectLayer.addActor(wall);
                }
    			Actor actor = getTileView(cell.row, cell.col, true);
                if(actor != null) {
                    // For level 150, step 1 lifts only FlipOn views. Other levels and steps lift
                    // every view.
                    if(board.level.level != 150 || index != 1) {
                        effectLayer.addActor(actor);
                    } else if(board.tileAt(cell.row, cell.col).isType(Cell.TileType.FlipOn)) {
                        effectLayer.addActor(actor);
                    }
                    // The first two cells wobble for a normal step. For a hidden step only the
                    // first cell wobbles, and levels 8 and 9 get no wobble.
                    if(i <= 1 && !board.levelState.isExtra && !board.levelState.isHidden || i == 0 && board.levelState.isHidden && board.level.level!= 8 && board.level.level != 9) {
                        actor.addAction(Actions.forever(FileUtils.createWobble(0.4f, 3)));
                    }
                }
            }
        }
    }
	
	/**
	 * The score is always reported to the listener and added to turnScore, but sqEmpty tiles get
	 * no floating label.
	 */
	private void showScorePopup(int score, int col, int row, Cell.TileType element) {
		// Here col is the x index and row the y index, as callers pass pos.row and pos.col. The
		// listener is told only when set, and turnScore adds up only then, which feeds
		// applyScoreLevel.
		if (boardListener != null) {
			boardListener.addScore(col, row, score);
			turnScore += score;
		}
		
		if (element == Cell.TileType.sqEmpty)
			return;

		// The label starts at the cell's lower edge, centred horizontally, and the type name
		// selects its style.
		float y = (board.height - 1 - row) * 70f;
		final TextLabel label = new TextLabel("" + score, element.toString());
		
		label.setPosition((col + 0.5f) * 70f - label.getWidth()/2, y);

		label.setScale(0.85f);
		FileUtils.riseAndFadeOut(label, Actions.run(new Runnable() {
			@Override
			public void run() {
				label.remove();
			}
		}));
		popupLayer.addActor(label);
	}

    /**
     * Sets off a colour special at from. With a partner at to, it clears the partner's colour, or,
     * for two colour specials, every coloured cell in two halves. With to at (-1,-1), the most
     * common colour in view is cleared. A partner with a stack turns every target into a special
     * before the lightning reaches it.
     */
    private void popColorSpecial(final GridPosition from, final GridPosition to) {
        this.soundPlayer.playSound(SoundManager.SoundEffect.ColorPop);
        Cell.TileType replacement = Cell.TileType.sqEmpty;
        int x;
        int y;
        if(to.row == -1) {
            // No target cell: use the most frequent color in view
            int[] colorCounts = new int[]{0, 0, 0, 0, 0, 0};

            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    switch(this.board.tileAt(x, y).getType()) {
                        case Type1:
                            ++colorCounts[0];
                            break;
                        case Type2:
                            ++colorCounts[1];
                            break;
                        case Type3:
                            ++colorCounts[2];
                            break;
                        case Type4:
                            ++colorCounts[3];
                            break;
                        case Type5:
                            ++colorCounts[4];
                            break;
                        case Type6:
                            ++colorCounts[5];

                        default:
                    }
                }
            }

            // On a tie, the lower colour index wins, since only a strictly larger count replaces
            // best.
            int best = 0;

            for(int color = 1; color < 6; ++color) {
                if(colorCounts[color] > colorCounts[best]) {
                    best = color;
                }
            }

            // With no coloured cell in view, replacement stays sqEmpty.
            if(colorCounts[best] > 0) {
                replacement = Cell.tileFromId(best + 1);
            }
        } else {
            replacement = this.board.tileAt(to.row, to.col).getType();
        }

        if(to.row != -1 && this.board.tileAt(to.row, to.col).isType(Cell.TileType.icon_special)) {
            // Two specials combined: colored cells are split alternately between both sources
            MatchList firstTargets = new MatchList();
            MatchList secondTargets = new MatchList();

            // parity alternates over coloured cells in scan order: the first goes to
            // secondTargets, the next to firstTargets, and so on, so each special clears about
            // half.
            int parity = 0;
            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    if(Cell.isMatchable(this.board.tileAt(x, y).getType()) && !this.board.tileAt(x, y).isType(Cell.TileType.icon_special)) {
                        if(parity != 0) {
                            firstTargets.add(new GridPosition(x, y));
                        } else {
                            secondTargets.add(new GridPosition(x, y));
                        }

                        parity ^= 1;
                    }
                }
            }

            this.removeJewelAt(from.row, from.col, false, false, 200, true, true);
            this.removeCells(from, 1, firstTargets);
            this.removeJewelAt(to.row, to.col, false, false, 200, true, true);
            this.removeCells(to, 1, secondTargets);
        } else {
            // The partner's stack is copied to the targets through removeCells. A stack of 2 or 3
            // gives each target a random 2 or 3, and a stack of 4 or 5 gives each that same
            // number.
            int stackCount = 1;
            if(to.row != -1) {
                stackCount = this.board.tileAt(to.row, to.col).stackCount;
            }

            MatchList targets = new MatchList();

            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    if(this.board.tileAt(x, y).isType(replacement)) {
                        targets.add(new GridPosition(x, y));
                    }
                }
            }

            // The special is removed without setting off its own special again, since
            // triggerSpecials is false.
            this.removeJewelAt(from.row, from.col, false, false, 200, true, true);
            this.removeCells(from, stackCount, targets);
        }

    }

    /**
     * Strikes the cells in resultList with lightning from pos. The lightning's callback removes
     * each non-empty cell with 50 points and neighbour hits. A count above 1 turns every target
     * into a special first, so they fire when the lightning lands.
     */
    private void removeCells(final GridPosition pos, final int count, final MatchList resultList) {
        // A Stretch bonus on the source passes to the first target, and stretchCells then spreads
        // it over the whole list.
        if(this.board.tileAt(pos.row, pos.col).bonus == Cell.BonusKind.Stretch && resultList.size() > 0
                && this.board.tileAt(resultList.get(0).row, resultList.get(0).col).bonus != Cell.BonusKind.Stretch) {
            this.board.tileAt(resultList.get(0).row, resultList.get(0).col).bonus = Cell.BonusKind.Stretch;
            this.board.tileAt(resultList.get(0).row, resultList.get(0).col).pinned = true;
        }

        this.stretchCells(resultList, false);

        int index;
        // Targets pulse while the lightning travels, and the callback resets the scale before
        // removal.
        for(index = 0; index < resultList.size(); ++index) {
            final GridPosition targetCell = resultList.get(index);
            if(!this.board.tileAt(targetCell.row, targetCell.col).isType(Cell.TileType.sqEmpty)) {
                Actor tileView = this.getTileView(targetCell.row, targetCell.col, true);
                if(tileView instanceof BlockerView) {
                    ((BlockerView)tileView).pulseIcon();
                }
            }
        }

        LightningEffect effect = new LightningEffect(pos, resultList, this.board, new GameView.Callback() {
            @Override
            public void run() {
                for (int cellIndex = 0; cellIndex < resultList.size(); ++cellIndex) {
                    GridPosition targetCell = resultList.get(cellIndex);
                    if (!BoardController.this.board.tileAt(targetCell.row, targetCell.col).isType(Cell.TileType.sqEmpty)) {
                        Actor tileView = BoardController.this.getTileView(targetCell.row, targetCell.col, true);
                        if (tileView instanceof BlockerView) {
                            ((BlockerView) tileView).resetIconScale();
                        }

                        BoardController.this.removeJewelAt(targetCell.row, targetCell.col, false, true, 50, true, true);
                    }
                }

            }
        });
        // The Effect state waits for this actor to leave animLayer, so the turn holds until the
        // lightning is done.
        this.animLayer.addActor(effect);
        // A count of 4 or 5 is copied onto every target. Any other count above 1 gives each target
        // MathUtils.random(2, 3) instead.
        if(count > 1) {
            for(index = 0; index < resultList.size(); ++index) {
                GridPosition target = resultList.get(index);
                if(count == 4 || count == 5) {
                    this.board.tileAt(target.row, target.col).stackCount = count;
                } else {
                    this.board.tileAt(target.row, target.col).stackCount = MathUtils.random(2, 3);
                }

                Actor tileView = this.getTileView(target.row, target.col, true);
                if(tileView != null) {
                    BlockerView blockerView = (BlockerView)tileView;
                    blockerView.updateIcon(this.board.tileAt(target.row, target.col));
                    blockerView.addAction(Actions.repeat(3, Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.sine), Actions.scaleBy(-0.25F, -0.25F, 0.1F, Interpolation.sine))));
                }
            }
        }

    }

    /**
     * Makes a view for the tile at (row, col) placed at (x, y). The caller adds it to a layer and
     * to jewelGrid.
     */
    private BlockerView createTileView(final int row, final int col, final float x, final float y, final boolean animated) {
        BlockerView view = new BlockerView(this.board.tileAt(row, col), animated);
        view.setPosition(x, y);
        return view;
    }

    // Spreads the Stretch bonus over the cells of a match
    private void stretchCells(MatchList list, boolean spreadForward) {
        // Levels without the stretch goal skip this entirely.
        if(this.board.levelState.stretch != 0) {
            int size = list.size();
            boolean seenStretch = false;

            GridPosition found = null;
            GridPosition pos;
            int index;
            // Every call here passes spreadForward false. The first Stretch cell found then
            // becomes found, and every eligible cell in the list gains a pinned Stretch.
            for(index = 0; index < size; ++index) {
                pos = list.get(index);
                if(this.board.tileAt(pos.row, pos.col).bonus != Cell.BonusKind.Stretch) {
                    // With spreadForward true, only cells after the first Stretch cell gain it.
                    // Earlier cells and holes, torches, pyramids and key lockers are left out.
                    if(seenStretch && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Hole) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Torch) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.TorchOn) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Pyramid) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.PyramidOn) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.LockerU) && this.board.tileAt(pos.row, pos.col).bonus != Cell.BonusKind.Stretch) {
                        this.board.tileAt(pos.row, pos.col).bonus = Cell.BonusKind.Stretch;
                        this.board.tileAt(pos.row, pos.col).pinned = true;
                    }
                    continue;
                }

                // With spreadForward false, any Stretch cell in the list spreads to the whole
                // list.
                if(!spreadForward) {
                    found = pos;
                    break;
                }

                seenStretch = true;
            }

            if(found != null) {
                for(size = list.size(), index = 0; index < size; ++index) {
                    pos = list.get(index);
                    if(!this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Hole) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.TorchOn) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Torch) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.Pyramid) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.PyramidOn) && !this.board.tileAt(pos.row, pos.col).isType(Cell.TileType.LockerU) && this.board.tileAt(pos.row, pos.col).bonus != Cell.BonusKind.Stretch) {
                        this.board.tileAt(pos.row, pos.col).bonus = Cell.BonusKind.Stretch;
                        this.board.tileAt(pos.row, pos.col).pinned = true;
                    }
                }
            }

        }
    }

    /**
     * Clears a row from (col, row), where col is the x index here and row the y index. A glow
     * grows over 0.6 s, clouds and two thunder lines sweep out both ways, and ThunderEffect picks
     * the cells to remove. Cells are removed without neighbour hits, and the start cell is left to
     * the caller.
     */
    private void spawnHorizontalBlast(final int col, final int row, Cell.TileType tileType) {
        float x = (col + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        // The glow goes on fruitLayer2, so the turn waits for it, 0.6 s, as well as for the
        // thunder actor.
        final TextureImage glow = new TextureImage(Assets.getMainEffectPak().findRegion("light_special"));
        glow.setPosition(x - glow.getWidth() / 2.0F, y - glow.getHeight() / 2.0F);
        glow.setOrigin(1);
        glow.setScale(0.3F);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0F, 8.0F, 0.6F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.2F, 0.35F))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.fruitLayer2.addActor(glow);
        // The clouds and lines are added to the listener's parent, outside this group, so their
        // positions are converted to stage coordinates.
        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        SpriteAnimation hLeft = new SpriteAnimation(this.cloudSprite);
        hLeft.setPosition(screenPos.x, screenPos.y);
        hLeft.start();
        this.boardListener.addChild(hLeft);
        SpriteAnimation hRight = new SpriteAnimation(this.cloudSprite);
        hRight.setPosition(screenPos.x, screenPos.y);
        hRight.setRotation(180.0F);
        hRight.start();
        this.boardListener.addChild(hRight);
        screenPos = this.localToStageCoordinates(new Vector2(x, y - 35.0F));
        final Group lineLeft = ThunderEffect.createThunder(tileType, screenPos.x, screenPos.y, true);
        // Each line sweeps 800 units in about 1.14 s, 700 units per second, and removes itself.
        lineLeft.addAction(Actions.sequence(Actions.moveBy(-800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineLeft.remove();
            }
        })));
        this.boardListener.addChild(lineLeft);
        final Group lineRight = ThunderEffect.createThunder(tileType, screenPos.x, screenPos.y, false);
        lineRight.setRotation(180.0F);
        lineRight.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineRight.remove();
            }
        })));
        this.boardListener.addChild(lineRight);
        // The start cell is skipped because the caller removes it with its own score.
        ThunderEffect thunderEffect = new ThunderEffect(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        // Stretch bonuses spread over each group of cells the thunder will hit.
        CellListGroup groups = thunderEffect.getCellGroups();

        for(int index = 0; index < groups.size(); ++index) {
            this.stretchCells(groups.get(index), false);
        }

        this.animLayer.addActor(thunderEffect);
        this.soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Lights a torch: the cell becomes TorchOn, its icon redraws, and the listener gets the view.
     * activateNeighbors and removeJewelAt call it on a hit.
     */
    private void lightTorch(int row, int col) {
        this.soundPlayer.playSound(SoundManager.SoundEffect.FireOn);
        // init replaces the cell's type and defaults, so the TorchOn state lives in the model
        // before the view is updated.
        this.board.tileAt(row, col).init(Cell.TileType.TorchOn);
        Actor view = this.getTileView(row, col, true);
        if(view instanceof BlockerView) {
            ((BlockerView)view).updateIcon(this.board.tileAt(row, col));
        }

        if(this.boardListener != null) {
            this.boardListener.onTorchLit(view);
        }

        if(this.board.isBoardIdle(true) && this.boardListener != null) {
            this.boardListener.onBoardIdle();
        }

    }

    /**
     * Keeps the background sprite in step with the cell's bonus: one is created when a bonus
     * appears and removed when it is None.
     */
    private void updateTileSprite(int row, int col) {
        Actor tileView = this.getTileView(row, col, false);
        if(this.board.tileAt(row, col).bonus != Cell.BonusKind.None) {
            if(tileView == null) {
                BoardCell sprite = new BoardCell(this.board.tileAt(row, col));
                sprite.setPosition((float)row * 70.0F, (float)(this.board.height - 1 - col) * 70.0F);
                // New sprites go to the front of baseLayer, under the existing background sprites.
                this.baseLayer.addActorAt(0, sprite);
                this.tileSprites[row][col] = sprite;
            }

        } else {
            if(tileView != null) {
                tileView.remove();
                this.tileSprites[row][col] = null;
            }

        }
    }

    /**
     * Nova booster blast: ThunderStorm picks cells along its diagonals, removing them without
     * neighbour hits and skipping the start cell, and stretch bonuses spread over each diagonal.
     */
    private void spawnAreaBlast(final int col, final int row, Cell.TileType tileType) {
        final ThunderStorm storm = new ThunderStorm(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        // Each diagonal gets its own stretch spread, so a Stretch cell affects only its own
        // diagonal.
        CellListGroup diagonals = storm.getDiagonals();
        MatchList resultList = new MatchList();

        for(int index = 0; index < diagonals.size(); ++index) {
            MatchList diagonal = diagonals.get(index);
            this.stretchCells(diagonal, false);
            resultList.addAll(diagonal);
        }

        this.animLayer.addActor(storm);
        this.soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Column counterpart of spawnHorizontalBlast. The clouds and lines are turned 90 degrees, and
     * the lines sweep 1344 units up and down in 1.92 s, 700 units per second like the row lines.
     */
    private void spawnVerticalBlast(final int col, final int row, Cell.TileType tileType) {
        float x = (col + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        final TextureImage glow = new TextureImage(Assets.getMainEffectPak().findRegion("light_special"));
        glow.setPosition(x - glow.getWidth() / 2.0F, y - glow.getHeight() / 2.0F);
        glow.setOrigin(1);
        glow.setScale(0.3F);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0F, 8.0F, 0.6F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.2F, 0.35F))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.fruitLayer2.addActor(glow);

        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        SpriteAnimation vUp = new SpriteAnimation(this.cloudSprite);
        vUp.setPosition(screenPos.x, screenPos.y);
        vUp.setRotation(90.0F);
        vUp.start();
        this.boardListener.addChild(vUp);
        SpriteAnimation vDown = new SpriteAnimation(this.cloudSprite);
        vDown.setPosition(screenPos.x, screenPos.y);
        vDown.setRotation(-90.0F);
        vDown.start();
        this.boardListener.addChild(vDown);
        screenPos = this.localToStageCoordinates(new Vector2(x, y - 35.0F));
        final Group lineDown = ThunderEffect.createThunder(tileType, screenPos.x, screenPos.y, true);
        lineDown.setRotation(90.0F);
        // Both lines are built with the same flag, and their rotations of 90 and -90 point them
        // down and up.
        lineDown.addAction(Actions.sequence(Actions.moveBy(0.0F, -1344.0F, 1.9200001F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineDown.remove();
            }
        })));
        this.boardListener.addChild(lineDown);
        final Group lineUp = ThunderEffect.createThunder(tileType, screenPos.x, screenPos.y, true);
        lineUp.setRotation(-90.0F);
        lineUp.addAction(Actions.sequence(Actions.moveBy(0.0F, 1344.0F, 1.9200001F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineUp.remove();
            }
        })));
        this.boardListener.addChild(lineUp);
        ThunderVertical thunderVertical = new ThunderVertical(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        CellListGroup list = thunderVertical.getPaths();

        for(int index = 0; index < list.size(); ++index) {
            this.stretchCells(list.get(index), false);
        }
        this.animLayer.addActor(thunderVertical);
        this.soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Thunder strike for the two-by-two combo at the block's top-left (col, row). The clouds and
     * lines sit at the block's second row, and LightningLine picks the cells. withFollowUp queues
     * spawnLightningStrike when it ends, which is called with chaining off, so the pair runs once.
     */
    private void spawnThunderStrike(final int col, final int row, final Cell.TileType tileType, boolean withFollowUp) {
        float x = (col + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        if(withFollowUp) {
            final TextureImage glow = new TextureImage(Assets.getMainEffectPak().findRegion("light_special"));
            // The glow is centred on the middle of the two-by-two block, at the corner shared by
            // its four cells.
            glow.setPosition((col + 1.0F) * 70.0F - glow.getWidth() / 2.0F, (this.board.height - 1 - row) * 70.0F - glow.getHeight() / 2.0F);
            glow.setOrigin(1);
            glow.setScale(0.3F);
            glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0F, 9.0F, 0.8F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.35F, 0.4F))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.fruitLayer2.addActor(glow);
        }

        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        SpriteAnimation cloudLeft = new SpriteAnimation(this.cloudSprite);
        cloudLeft.setPosition(screenPos.x, screenPos.y);
        cloudLeft.start();
        this.boardListener.addChild(cloudLeft);
        SpriteAnimation cloudRight = new SpriteAnimation(this.cloudSprite);
        cloudRight.setPosition(screenPos.x, screenPos.y);
        cloudRight.setRotation(180.0F);
        cloudRight.start();
        this.boardListener.addChild(cloudRight);
        // The thunder cloud sits one cell below the target, on the second row the strike clears
        float cloudY = (this.board.height - 1 - row - 1 + 0.5F) * 70.0F;
        screenPos = this.localToStageCoordinates(new Vector2(x, cloudY));
        SpriteAnimation thunderCloud = FileUtils.createSprite("thunder_cloud", "cloud");
        thunderCloud.setPosition(screenPos.x, screenPos.y);
        thunderCloud.start();
        this.boardListener.addChild(thunderCloud);
        SpriteAnimation thunderCloudFlipped = FileUtils.createSprite("thunder_cloud", "cloud");
        thunderCloudFlipped.setPosition(screenPos.x, screenPos.y);
        thunderCloudFlipped.setRotation(180.0F);
        thunderCloudFlipped.start();
        this.boardListener.addChild(thunderCloudFlipped);
        screenPos = this.localToStageCoordinates(new Vector2(x, cloudY - 35.0F));
        final Group lineLeft = LightningLine.buildThunderActor(tileType, screenPos.x, screenPos.y, true);
        lineLeft.addAction(Actions.sequence(Actions.moveBy(-800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineLeft.remove();
            }
        })));
        this.boardListener.addChild(lineLeft);
        final Group lineRight = LightningLine.buildThunderActor(tileType, screenPos.x, screenPos.y, false);
        lineRight.setRotation(180.0F);
        lineRight.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineRight.remove();
            }
        })));
        this.boardListener.addChild(lineRight);
        LightningLine strike = new LightningLine(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        // On stretch levels, a Stretch at the pivot passes to the cell below, the block's other
        // row, before spreading over the struck groups.
        if(this.board.levelState.stretch > 0) {
            if(this.board.tileAt(col, row).bonus == Cell.BonusKind.Stretch) {
                int below = row + 1;
                if(this.board.inView(col, below)) {
                    Cell bottom = this.board.tileAt(col, below);
                    if(!bottom.isType(Cell.TileType.Hole) && bottom.bonus != Cell.BonusKind.Stretch) {
                        bottom.bonus = Cell.BonusKind.Stretch;
                        bottom.pinned = true;
                    }
                }
            }

            CellListGroup groups = strike.expandCells();
            for(int index = 0; index < groups.size(); ++index) {
                this.stretchCells(groups.get(index), false);
            }
        }

        // The lightning follow-up is queued on the strike's callback, so it starts only when this
        // strike ends.
        if(withFollowUp) {
            strike.setCallback(new GameView.Callback() {
                @Override
                public void run() {
                    BoardController.this.spawnLightningStrike(col, row, tileType, false);
                }
            });
        }

        this.animLayer.addActor(strike);
        this.soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Lightning strike for the two-by-two combo at the block's top-left (col, row). The glow sits
     * at the block's centre, the clouds and bolts sit between its two columns, and
     * ThunderHorizontal picks the cells. allowChain queues spawnThunderStrike with chaining off,
     * so the pair runs once.
     */
    private void spawnLightningStrike(int col, int row, Cell.TileType type, boolean allowChain) {
        float cx = ((float) col + 0.5f) * 70.0f;
        float cy = ((float) (board.height - 1 - row) + 0.5f) * 70.0f;

        // Glow flash on cell
        if (allowChain) {
            TextureImage glow = new TextureImage(Assets.getMainEffectPak().findRegion("light_special"));
            glow.setPosition(((float) col + 1) * 70.0f - glow.getWidth() / 2f,
                    ((float) (board.height - 1 - row)) * 70.0f - glow.getHeight() / 2f);
            glow.setOrigin(1);
            glow.setScale(0.3f);
            glow.setColor(1f, 1f, 1f, 0.8f);
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9f, 9f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            fruitLayer2.addActor(glow);
        }

        // Lightning sparks, turned up and down from the centre
        Vector2 screenPos = localToStageCoordinates(new Vector2(cx, cy));
        SpriteAnimation sparkUp = new SpriteAnimation(cloudSprite); sparkUp.setPosition(screenPos.x, screenPos.y); sparkUp.setRotation(90);  sparkUp.start(); boardListener.addChild(sparkUp);
        SpriteAnimation sparkDown = new SpriteAnimation(cloudSprite); sparkDown.setPosition(screenPos.x, screenPos.y); sparkDown.setRotation(-90); sparkDown.start(); boardListener.addChild(sparkDown);

        // Cloud sprites
        float cloudX = ((float) (col + 1) + 0.5f) * 70.0f;
        // The clouds are one cell to the right, on the block's second column.
        screenPos = localToStageCoordinates(new Vector2(cloudX, cy));
        SpriteAnimation cloudUp = FileUtils.createSprite("thunder_cloud", "cloud");
        cloudUp.setPosition(screenPos.x, screenPos.y); cloudUp.setRotation(90);  cloudUp.start(); boardListener.addChild(cloudUp);
        SpriteAnimation cloudDown = FileUtils.createSprite("thunder_cloud", "cloud");
        cloudDown.setPosition(screenPos.x, screenPos.y); cloudDown.setRotation(-90); cloudDown.start(); boardListener.addChild(cloudDown);

        // Sweep bolts, turned to run up and down the column
        float boltRightX = ((float) col + 1.0f) * 70.0f;
        screenPos = localToStageCoordinates(new Vector2(boltRightX, cy - 35f));
        Group boltDown = LightningLine.buildThunderActor(type, screenPos.x, screenPos.y, true);
        boltDown.setRotation(90);
        boltDown.addAction(Actions.sequence(Actions.moveBy(0, -1344, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltDown.remove();
            }
        })));
        boardListener.addChild(boltDown);

        Group boltUp = LightningLine.buildThunderActor(type, screenPos.x, screenPos.y, true);
        boltUp.setRotation(-90);
        boltUp.addAction(Actions.sequence(Actions.moveBy(0, 1344, 1.9200001f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boltUp.remove();
            }
        })));
        boardListener.addChild(boltUp);

        // Destroy full row + stretch tiles
        ThunderHorizontal rowThunder = new ThunderHorizontal(col, row, type, board, new GameView.PickListener() {
            @Override
            public void onPick(int x, int y) {
                if (col != x || row != y) removeJewelAt(x, y, true, true, 50, true, true);
            }
        });
        // On stretch levels, a Stretch at the pivot passes to the block's other column, unless
        // that is a hole, before spreading over the struck groups.
        if (board.levelState.stretch > 0) {
            if (board.tileAt(col, row).bonus == Cell.BonusKind.Stretch) {
                if (board.inView(col + 1, row) && !board.tileAt(col + 1, row).isType(Cell.TileType.Hole)
                        && board.tileAt(col + 1, row).bonus != Cell.BonusKind.Stretch) {
                    board.tileAt(col + 1, row).bonus = Cell.BonusKind.Stretch;
                    board.tileAt(col + 1, row).pinned = true;
                }
            }
            for (MatchList group : rowThunder.expandCells()) stretchCells(group, false);
        }
        if (allowChain)
            rowThunder.setCallback(new GameView.Callback() {
                @Override
                public void run() {
                    spawnThunderStrike(col, row, type, false);
                }
            });
        animLayer.addActor(rowThunder);
        soundPlayer.playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Breaks every layered cell in view one layer at a time, one cell each 0.1 s in scan order,
     * then enters Effect. Layers are first cut to one, so each cell needs a single break: with
     * three layered cells, the breaks come at 0.1, 0.2 and 0.3 s and Effect at 0.4 s.
     */
    public void startEffectSequence() {
        ParallelAction seq = new SequenceAction();
        for (int cx = board.viewLeft; cx < board.viewLeft + board.viewSize; cx++) {
            for (int cy = board.viewTop; cy < board.viewTop + board.viewSize; cy++) {
                final Cell cell = board.tileAt(cx, cy);
                if (cell.iceLevel > 0) {
                    // A cell with ice also loses any chain and super chain in the same step, after
                    // its ice.
                    cell.iceLevel = 1;
                    if (cell.chainLevel > 0)      cell.chainLevel      = 1;
                    if (cell.superChainLevel > 0) cell.superChainLevel = 1;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakIce(fx, fy, true);
                            if (cell.chainLevel > 0) breakChainLock(fx, fy);
                            if (cell.superChainLevel > 0) breakSuperChain(fx, fy);
                        }
                    }));
                } else if (cell.chainLevel > 0) {
                    // superChainLevel is zeroed here, so a super chain under a chain lock is not
                    // broken by this pass.
                    cell.chainLevel = 1; cell.superChainLevel = 0;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakChainLock(fx, fy);
                        }
                    }));
                } else if (cell.superChainLevel > 0) {
                    cell.superChainLevel = 1;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakSuperChain(fx, fy);
                        }
                    }));
                } else if (cell.size > 0) {
                    cell.size = 1;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakTile(Cell.TileType.sqEmpty, fx, fy, true);
                        }
                    }));
                } else if (cell.bonusLevel > 0 && (cell.bonus == Cell.BonusKind.FindKey || cell.bonus == Cell.BonusKind.RockBackplane)) {
                    cell.bonusLevel = 1;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakKeyOrBackplane(fx, fy);
                        }
                    }));
                } else if (cell.isType(Cell.TileType.FlipOn)) {
                    cell.phase = 0;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            breakFlipBlocker(fx, fy);
                        }
                    }));
                } else if (cell.isType(Cell.TileType.Spider)) {
                    cell.phase = 0;
                    seq.addAction(Actions.delay(0.1f));
                    final int fx = cx, fy = cy;
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            killSpider(fx, fy);
                        }
                    }));
                }
            }
        }
        // The last delay lets the final break start before Effect begins settling the board.
        seq.addAction(Actions.delay(0.1f));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                state = BoardState.Effect;
            }
        }));
        addAction(seq);
    }

    /**
     * Locks input and then re-enables the specialsPending flag and bonus count. lockInput clears
     * both, so they must be set after calling it.
     */
    public void startMove(int bonusCells) {
        lockInput();
        specialsPending = true;
        bonusCount  = bonusCells;
        LevelManager level = board.level;
        // The level type goes up by one per call until it reaches 6.
        if (level.type < 6) level.type++;
    }

    /**
     * Blocks the player's moves and clears the bonus counters. checkPending makes AfterFall do its
     * power and scarab checks even after the goal is reached.
     */
    public void lockInput() {
        specialsPending = false;
        bonusCount   = 0;
        inputLocked  = true;
        checkPending = true;
    }

    /**
     * Returns the jewel or blocker view with jewel true, the background sprite otherwise. It may
     * be null.
     */
    public Actor getTileView(int x, int y, boolean jewel) {
        return jewel ? jewelGrid[x][y] : tileSprites[x][y];
    }

    /**
     * Converts a point in this group's local space to a cell. With height 9, the point (150, 200)
     * gives row 2 and col 9 - 1 - 2 = 6. No bounds check is made, so callers test the result with
     * board.inView.
     */
    public GridPosition screenToCell(float screenX, float screenY) {
        return new GridPosition((int) (screenX / 70.0f),
                board.height - 1 - (int) (screenY / 70.0f));
    }

    /**
     * Ends the current tutorial step: it removes the blur and dialog, returns the step's cells to
     * their normal layers, stops the wobble, advances chainIndex and tells the listener.
     * showLevelMessage shows the next step at the following PrepareWait.
     */
    public void applyNextStep() {
        LevelManager.Mission goal = board.levelState;
        if (!goal.hasObjective) return;
        int step = goal.chainIndex;
        // The blur and dialog go first so a step that ends the tutorial leaves nothing on screen.
        if (blurBackground.hasParent()) blurBackground.remove();
        if (bannerView != null && bannerView.hasParent()) { bannerView.remove(); bannerView = null; }
        if (step >= board.levelState.cellGroups.size()) { board.levelState.hasObjective = false; return; }
        MatchList group = board.levelState.cellGroups.get(step);
        for (int i = 0; i < group.size(); i++) {
            GridPosition pos = group.get(i);
            Actor view = getTileView(pos.row, pos.col, false);
            // Background sprites return to the front of baseLayer, under the other background
            // sprites.
            if (view != null) baseLayer.addActorAt(0, view);
            view = getTileView(pos.row, pos.col, true);
            if (view != null) {
                // Blocked views go to the front of fruitLayer, as buildBoard keeps them. Ordinary
                // jewels go to the end.
                if (board.tileAt(pos.row, pos.col).isBlocked()) {
                    fruitLayer.removeActor(view); fruitLayer.addActorAt(0, view);
                } else {
                    fruitLayer.addActor(view);
                }
                // The first two cells had the forever wobble, so their actions, colour and
                // rotation are reset.
                if (i <= 1 && !board.levelState.isExtra) {
                    view.clearActions();
                    view.setColor(1f, 1f, 1f, 1f);
                    view.setRotation(0f);
                }
            }
        }
        // chainIndex moves to the next step, and showLevelMessage ends the tutorial once it passes
        // the last group.
        goal.chainIndex++;
        if (step >= board.levelState.cellGroups.size()) board.levelState.hasObjective = false;
        if (boardListener != null) boardListener.onTutorialStep();
        // Level 274 ends its tutorial after every step. PrepareWait switches it on again for one
        // step on the level's second turn.
        if (board.level.level == 274) board.levelState.hasObjective = false;
    }

    /**
     * Creates the board's views and input: the static art, six layers, the three grids and one
     * view per cell, then orders blocked views and key sprites and installs the touch listener. It
     * must run before act and before any break or effect method.
     */
    public void buildBoard() {
        // The art is added first so it stays under every layer added after it.
        drawBoard();

        // Layers draw in the order added: background sprites, resting jewels, effects, moving
        // jewels, popups, effect actors.
        addActor(baseLayer  = new Group());
        addActor(fruitLayer = new Group());
        addActor(effectLayer = new Group());
        addActor(fruitLayer2 = new Group());
        addActor(popupLayer = new Group());
        addActor(animLayer = new Group());

        // The grids cover the whole board, not just the view window, so the view can move without
        // rebuilding them.
        tileSprites  = new BoardCell[board.width][board.height];
        jewelGrid    = new BlockerView[board.width][board.height];
        fruitGrid    = new BlockerView[board.width][board.height];

        for (int li = 0; li < board.lines.size(); li++) {
            ArrayList<GridPosition> line = board.lines.get(li);
            for (int k = 0; k < line.size(); k++) {
                int tx = line.get(k).row, ty = line.get(k).col;
                float bx = tx * 70.0f, by = ((float) (board.height - 1 - ty)) * 70.0f;
                // Hole cells get neither a background sprite nor a view.
                if (board.tileAt(tx, ty) == null || board.tileAt(tx, ty).isType(Cell.TileType.Hole)) continue;
                if (board.tileAt(tx, ty).bonus != Cell.BonusKind.None) {
                    BoardCell bgTile = new BoardCell(board.tileAt(tx, ty));
                    bgTile.setPosition(bx, by); bgTile.setSize(70.0f, 70.0f);
                    baseLayer.addActor(bgTile);
                    tileSprites[tx][ty] = bgTile;
                }
                // sqEmpty cells start without a jewel view.
                if (!board.tileAt(tx, ty).isType(Cell.TileType.sqEmpty)) {
                    BlockerView jewel = createTileView(tx, ty, bx, by, true);
                    jewelGrid[tx][ty] = jewel;
                    fruitLayer.addActor(jewel);
                }
            }
        }

        // Blocked views are taken out and reinserted at the front of fruitLayer, walking rows from
        // the bottom of the screen up, so they draw under ordinary jewels and an upper blocker
        // overlaps the one below it.
        BlockerView prevBlocker = null;
        for (int row = board.height - 1; row >= 0; row--) {
            for (int col = 0; col < board.width; col++) {
                if (!board.tileAt(col, row).isBlocked() || jewelGrid[col][row] == null) continue;
                fruitLayer.removeActor(jewelGrid[col][row]);
                if (prevBlocker == null) fruitLayer.addActorAt(0, jewelGrid[col][row]);
                else                     fruitLayer.addActorAfter(prevBlocker, jewelGrid[col][row]);
                prevBlocker = jewelGrid[col][row];
            }
        }

        // Key sprites move to the front of baseLayer, so they draw beneath the other background
        // sprites.
        for (int row = board.height - 1; row >= 0; row--) {
            for (int col = 0; col < board.width; col++) {
                if (board.tileAt(col, row).keyKind == Cell.KeyKind.None || tileSprites[col][row] == null) continue;
                baseLayer.removeActor(tileSprites[col][row]);
                baseLayer.addActorAt(0, tileSprites[col][row]);
            }
        }

        setTouchable(Touchable.enabled);
        // The listener receives coordinates in this group's local space, which screenToCell
        // converts to cells.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent e, float sx, float sy, int pid, int button) {
                // The pressed cell is recorded even when it is outside the view, and touchDragged
                // checks it again.
                selectedCell = screenToCell(sx, sy);
                if (!board.inView(selectedCell.row, selectedCell.col)) return false;
                // An extra tutorial step advances on any press inside the view.
                if (board.levelState.hasObjective && board.levelState.isExtra) applyNextStep();
                if (state == BoardState.Wait && !board.levelState.hasObjective) {
                    // With a booster armed in Wait, the press is spent on the booster: the state
                    // becomes Booster, and useBooster runs when the hammer animation finishes.
                    Cell.BoostKind boost = boardListener.getArmedBooster();
                    if (boost != Cell.BoostKind.None) {
                        state = BoardState.Booster;
                        final GridPosition pos = new GridPosition(selectedCell.row, selectedCell.col);
                        boardListener.onBoosterUsed();
                        SpriteAnimation hammer = FileUtils.createSprite("hammer", "hammer");
                        hammer.setPosition((selectedCell.row + 0.5f) * 70.0f,
                                (board.height - 1 - selectedCell.col) * 70.0f + 35.0f);
                        hammer.setOnComplete(new GameView.Callback() {
                            @Override
                            public void run() {
                                useBooster(pos, boost);
                            }
                        });
                        fruitLayer2.addActor(hammer);
                        // Returning false tells scene2d this listener does not want the drag for
                        // this touch, so no touchDragged follows a booster press.
                        return false;
                    }
                }
                // Returning true keeps the drag events coming for this touch.
                return true;
            }

            @Override
            public void touchDragged(InputEvent e, float sx, float sy, int pid) {
                // Only drags that begin in Wait on a cell in view can swap.
                if (state != BoardState.Wait || !board.inView(selectedCell.row, selectedCell.col)) return;
                if (!board.levelState.hasObjective) clearHint();
                secondCell = screenToCell(sx, sy);
                // A straight drag is snapped to the neighbouring cell in the drag direction, so a
                // long drag swaps only adjacent cells. For example, from (3,4) toward (3,7) it
                // targets (3,5). A diagonal drag is left as it is for board.canSwap to reject.
                if (selectedCell.row == secondCell.row) {
                    if      (selectedCell.col > secondCell.col) secondCell.col = selectedCell.col - 1;
                    else if (selectedCell.col < secondCell.col) secondCell.col = selectedCell.col + 1;
                } else if (selectedCell.col == secondCell.col) {
                    if      (selectedCell.row > secondCell.row) secondCell.row = selectedCell.row - 1;
                    else if (selectedCell.row < secondCell.row) secondCell.row = selectedCell.row + 1;
                }
                // A drag that has not left the start cell, or points outside the view, does
                // nothing yet, and the next drag event tries again.
                if (!board.inView(secondCell.row, secondCell.col) || selectedCell.sameAs(secondCell)) return;

                final Actor target = getTileView(secondCell.row, secondCell.col, true);
                stateTimer = 0;
                // The model must allow the swap and, in a tutorial, it must be the expected pair.
                if (!board.canSwap(selectedCell, secondCell) || !canSwap()) return;

                applyNextStep();
                // The model is swapped first so linkGroups can test the result, and it is swapped
                // back below if nothing matched.
                board.swapTiles(selectedCell.row, selectedCell.col, secondCell.row, secondCell.col);
                // The swap scores only if it makes a group. Otherwise it is undone.
                matchGroups = board.linkGroups(selectedCell, secondCell, true);
                if (!matchGroups.isEmpty()) {
                    dirty      = true;
                    turnScore  = 0;
                    state      = BoardState.Swap;
                    if (boardListener != null) boardListener.setSwapping(true);
                    ((BlockerView) getTileView(selectedCell.row, selectedCell.col, true))
                            .moveTo((BlockerView) target, Actions.run(new Runnable() {
                                public void run() {
                                    stateTimer = 0;
                                    state = BoardState.Match;
                                }
                            }));
                    // The grid entries swap right after the swap animation starts. The views
                    // travel on their own, and Match then reads the correct view for each cell.
                    BlockerView saved = jewelGrid[selectedCell.row][selectedCell.col];
                    jewelGrid[selectedCell.row][selectedCell.col] = jewelGrid[secondCell.row][secondCell.col];
                    jewelGrid[secondCell.row][secondCell.col] = saved;
                } else {
                    // A failed swap is undone in the model. Outside a tutorial, the views swap
                    // there and back and the state returns to Wait.
                    board.swapTiles(secondCell.row, secondCell.col, selectedCell.row, selectedCell.col);
                    if (!board.levelState.hasObjective) {
                        // MatchFail has no branch in act, so input stays closed until the bounce
                        // callback sets Wait.
                        state = BoardState.MatchFail;
                        soundPlayer.playSound(SoundManager.SoundEffect.MatchFail);
                        ((BlockerView) getTileView(selectedCell.row, selectedCell.col, true))
                                .swapWith((BlockerView) target, Actions.run(new Runnable() {
                                    public void run() {
                                        if (!inputLocked) { stateTimer = 0; state = BoardState.Wait; }
                                    }
                                }));
                    }
                }
            }
        });
        // The first idleStep comes 5 to 7 s after the board is built.
        ambientTimer = MathUtils.random(5f, 7f);
    }

    /**
     * Unlocks input and clears the bonus counters, then lets PrepareWait run its end-of-turn steps
     * on the next frame.
     */
    public void enterPrepareWait() {
        specialsPending = false;
        bonusCount   = 0;
        inputLocked  = false;
        state        = BoardState.PrepareWait;
    }

    /**
     * Restarts the board for play: it resets the turn flags and then calls runCycleAnimation,
     * which ends in CheckBoard.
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

    /**
     * The normal turn runs Swap, set by the drag, then Match, Effect, Fall, AfterFall and
     * CheckBoard. CheckBoard loops back to Match on cascades or goes to PrepareWait and then Wait.
     * The Refresh states handle a board with no moves, and AutoMove, RandomSpecial and Finish
     * spend bonus moves once goalReached is set. The boost and ambient timers at the end run in
     * every state.
     */
    @Override
    public void act(float delta) {

        // While paused the whole state machine is frozen, including child actions, because
        // super.act is only reached inside this branch.
        if  (!this.paused ) {

            // Automatic moves after the goal is reached run at double speed.
            if (this.state == BoardState.AutoMove) {

                delta *= 2.0F;

            }

            super.act(delta);
            // Wait runs three independent timers: the five-second hint, the arrow animation and
            // the shine pulse.
            if (this.state == BoardState.Wait) {
                this.idleTime += delta;
                // No hint is shown during a tutorial step, but the idle time still resets.
                if (this.idleTime >= 5.0 && !this.board.levelState.hasObjective) {
                    this.idleTime = 0.0;
                    this.showHint();
                }

                this.hintTimer -= delta;
                if (this.hintTimer <= 0.0) {
                    this.animateArrows();
                    // After the first arrow animation it repeats every 15 seconds. The
                    // constructor starts the timer at 2 seconds, so the first call comes after
                    // two seconds of waiting.
                    this.hintTimer = 15.0;
                }

                this.elapsedTime += delta;
                if (this.elapsedTime >= this.pulseInterval) {
                    this.elapsedTime = 0.0;
                    this.pulseInterval = MathUtils.random(1.5F, 2.5F);
                    this.pulseRandomItem();
                }
            } else if (this.state == BoardState.Match) {
                this.stateTimer += delta;
                // Match waits 0.05 s after the swap lands, then resolves every group at once.
                if (this.stateTimer >= 0.05F) {
                    this.resolveMatches();
                    this.stateTimer = 0.0;
                    this.state = BoardState.Effect;
                }
            } else if (this.state == BoardState.Effect && !this.fruitLayer2.hasChildren() && !this.animLayer.hasChildren()) {
                this.stateTimer += delta;
                if (this.stateTimer >= 0.05F) {
                    // settleBoard moves the model and records fall paths, and playFallAnimations
                    // then replays those paths on the views.
                    this.board.settleBoard();
                    this.playFallAnimations();
                    this.stateTimer = 0.0;
                    this.state = BoardState.Fall;
                }
            } else if (this.state == BoardState.Fall && !this.fruitLayer2.hasChildren()) {
                this.stateTimer += delta;
                if (this.stateTimer >= 0.05F) {
                    // Removing frozen cells can create new effects, so the machine loops Effect,
                    // Fall, Effect until no frozen cell is left.
                    if (this.removeFrozenCells()) {
                        this.stateTimer = 0.0;
                        this.state = BoardState.Effect;
                    } else {
                        this.stateTimer = 0.0;
                        this.state = BoardState.AfterFall;
                    }
                }
            } else if (this.state == BoardState.AfterFall) {
                // Once the goal is reached, power collection and scarab moves are skipped unless a
                // check is still pending.
                if (this.goalReached && !this.checkPending) {
                    this.state = BoardState.CheckBoard;
                } else if (this.collectPowerItem()) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.Effect;
                } else {
                    // A scarab climb (1) waits for its animation, and a scarab leaving (2) needs a
                    // refill through Effect.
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
                // Any non-negative stateTimer passes this check, so CheckBoard acts on its first
                // frame.
                this.stateTimer += delta;
                if (this.stateTimer >= 0.0) {
                    this.matchGroups = this.board.findGroups(true);
                    if (!this.matchGroups.isEmpty()) {
                        // Cascades are not swaps: the -1 pair keeps resolveMatches' two-cell
                        // branch off and lets fallen cells become the special's pivot.
                        this.selectedCell = this.secondCell = new GridPosition(-1, -1);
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
                this.stateTimer += delta;
                if (this.stateTimer >= 0.2F) {
                    this.stateTimer = 0.0;
                    // A refresh waits 0.2 s, then shuffles. A failed shuffle ends the level as
                    // failed, unless the goal is already met.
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
                this.stateTimer += delta;
                // RefreshBoardBegin waits at least 0.5 s and for the gathered views to settle
                // before sending them home.
                if (this.stateTimer >= 0.5 && this.fruitLayer2.getChildren().size == 0) {
                    this.dropFruits();
                    this.stateTimer = 0.0;
                    this.state = BoardState.RefreshBoardFinish;
                }
            } else if (this.state == BoardState.RefreshBoardFinish) {
                // RefreshBoardFinish waits at least 0.3 s and for every view to land before ending
                // the turn.
                this.stateTimer += delta;
                if (this.stateTimer >= 0.3F && this.fruitLayer2.getChildren().size == 0) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.PrepareWait;
                    this.soundPlayer.playSound(SoundManager.SoundEffect.RefreshBoardComplete);
                }
            } else if (this.state == BoardState.RefreshFail) {
                // After 0.3 s the listener reports that no shuffle worked, and the machine stops
                // in None.
                this.stateTimer += delta;
                if (this.stateTimer >= 0.3F && this.boardListener != null) {
                    this.boardListener.onRefreshFailed();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.PrepareWait) {
                // PrepareWait runs once per turn end: combo is reset and the dirty flag is
                // consumed, so the rest of this branch knows whether a real move was made.
                this.stateTimer = 0.0;
                this.combo = 1;
                this.checkPending = false;
                boolean wasDirty = this.dirty;
                this.dirty = false;
                if (!this.goalReached) {
                    // An exit request ends the turn without going to Wait, and dropNewItems later
                    // sets the next state itself.
                    if (this.exitRequested) {
                        this.exitRequested = false;
                        this.state = BoardState.None;
                        this.dropNewItems();
                    } else {
                        // A turn counts only if a swap made a match and no booster stop is
                        // pending.
                        if (this.boardListener != null && wasDirty && !this.boosterUsed) {
                            this.boardListener.onTurnEnded();
                        }

                        // The praise for the finished turn is chosen before turnScore is reset.
                        this.applyScoreLevel();
                        this.turnScore = 0;
                        // A pending booster stop pauses the game instead of waiting for input.
                        if (this.boosterUsed) {
                            this.state = BoardState.StopUserMove;
                            if (this.boardListener != null) {
                                this.boardListener.pause();
                            }
                        } else {
                            boolean handled;
                            // skipSpecialsOnce skips the blocker and skeleton specials for one turn.
                            // This path uses boardListener without a null check.
                            if (this.skipSpecialsOnce) {
                                this.skipSpecialsOnce = false;
                                this.boardListener.onSpecialsSkipped();
                                handled = false;
                            } else {
                                // Both specials are tried, so a toxic spread and a skeleton throw
                                // can happen in the same turn.
                                handled = this.tryToxicBlockerSpecial();
                                if (this.trySkeletonThrow()) {
                                    handled = true;
                                }
                            }

                            // A special that switched to RefreshBoard returns true, so Wait is
                            // entered only when neither did.
                            if (!handled) {
                                if (wasDirty) {
                                    this.flipDoors();
                                    this.moveSpiders();
                                }

                                // Entering Wait lifts the blocks on the toxic spread and skeleton
                                // throw for the next turn end.
                                this.state = BoardState.Wait;
                                this.toxicSpreadBlocks = 0;
                                this.skeletonThrowBlocks = 0;
                                // This single level and turn always forces a guided objective on.
                                if (this.board.level.level == 274 && this.board.level.turnsPlayed == 2) {
                                    this.board.levelState.hasObjective = true;
                                }

                                if (this.board.levelState.hasObjective) {
                                    this.showLevelMessage();
                                }
                            }
                        }
                    }
                } else {
                    // Once the goal is met, the player's turn ends and AutoMove spends the
                    // remaining bonus.
                    this.turnScore = 0;
                    this.state = BoardState.AutoMove;
                }
            } else if (this.state == BoardState.AutoMove) {
                // AutoMove steps every 0.05 s: it first fires the specials on the board, then
                // converts bonus moves into specials, then finishes.
                this.stateTimer += delta;
                if (this.stateTimer >= 0.05F) {
                    // specialsPending means a bonus round just ended. Before the plain jewels are
                    // counted, the fruit layer must be idle and any special cells must be
                    // activated.
                    if (this.specialsPending) {
                        if (!this.fruitLayer2.hasChildren()) {
                            if (this.activateSpecialCells()) {
                                this.stateTimer = 0.0;
                                this.state = BoardState.Effect;
                            } else {
                                if (this.bonusCount > 0) {
                                    this.bonusTargets = this.board.findPlainJewels();
                                    // The bonus count is capped at the number of plain jewels.
                                    // For example, a count of 5 with 3 plain jewels left becomes 3.
                                    if (this.bonusCount > this.bonusTargets.size()) {
                                        this.bonusCount = this.bonusTargets.size();
                                    }
                                } else {
                                    this.bonusTargets.clear();
                                }

                                this.specialsPending = false;
                            }
                        }
                    } else if (this.bonusCount > 0) {
                        // RandomSpecial has no branch in act, so the machine waits there until the
                        // bonus-round callback sets AutoMove again.
                        this.soundPlayer.playSound(SoundManager.SoundEffect.MoveRemain);
                        if (this.boardListener != null) {
                            // The listener is asked for one round for every four bonus moves.
                            // For example, bonusCount 9 asks for 2 rounds.
                            this.boardListener.runBonusRounds(this.bonusCount / 4, new GameView.Callback() {
                                @Override
                                public void run() {
                                    BoardController.this.makeRandomSpecials();
                                    if (BoardController.this.bonusCount == 0) {
                                        // After the last pick, AutoMove starts again after an
                                        // extra second and fires the new specials.
                                        BoardController.this.stateTimer = -1.0;
                                        BoardController.this.specialsPending = true;
                                        if (BoardController.this.state != BoardState.Finish) {
                                            BoardController.this.state = BoardState.AutoMove;
                                        }
                                    }

                                }
                            });
                        }

                        this.stateTimer = 0.0;
                        if (this.state != BoardState.Finish) {
                            this.state = BoardState.RandomSpecial;
                        }
                    } else {
                        // No specials and no bonus left: the level finishes.
                        this.stateTimer = 0.0;
                        this.state = BoardState.Finish;
                    }
                }
            } else if (this.state == BoardState.Finish) {
                this.stateTimer += delta;
                // Finish waits 0.3 s and for every score label and praise to go, then reports to
                // the listener and stops in None.
                if (this.stateTimer >= 0.3F && !this.popupLayer.hasChildren() && this.boardListener != null) {
                    this.boardListener.onLevelFinished();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.StopUserMove) {
                // StopUserMove holds until goalReached turns true, then plays out the bonus phase.
                if (this.goalReached) {
                    this.stateTimer = 0.0;
                    this.state = BoardState.AutoMove;
                }
            }

            // While boosted, the timer counts down to the end of the boost and the jewels shake
            // every 0.07 s.
            if (this.boostLevel > 1) {
                this.boostTimer -= delta;
                if (this.boostTimer <= 0.0) {
                    this.boostLevel = 1;
                }

                this.boostTick += delta;
                if (this.boostTick > 0.07F) {
                    this.boostTick = 0.0;
                    this.shakeFruits();
                }
            }

            // Runs idleStep every 1.3 to 2 s in every state once buildBoard has seeded the timer.
            this.ambientTimer -= delta;
            if (this.ambientTimer <= 0.0) {
                this.idleStep();
                this.ambientTimer = MathUtils.random(1.3F, 2.0F);
            }

            BoardState current = this.state;
            if (current != this.lastState) {
                this.lastState = current;
            }

        }
    }

    public void setListener(GameView.BoardListener listener) {
        this.boardListener = listener;
    }

    /**
     * Decides whether the selected pair may be swapped. Outside a tutorial step, or on an extra
     * step, any pair is allowed, and a hidden step allows none.
     */
    public boolean canSwap() {
        if (this.board.levelState.hasObjective && !this.board.levelState.isExtra) {
            if (this.board.levelState.isHidden) {
                return false;
            }
            int index = this.board.levelState.chainIndex;
            if (index < this.board.levelState.cellGroups.size()) {
                // Only the expected pair of cells may be swapped, in either order.
                MatchList pair = this.board.levelState.cellGroups.get(index);
                return pair.get(0).sameAs(this.selectedCell) && pair.get(1).sameAs(this.secondCell) || pair.get(1).sameAs(this.selectedCell) && pair.get(0).sameAs(this.secondCell);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Starts play on the current view without the opening pan. Both turn-end specials are blocked
     * for the first turn, and the board goes straight to CheckBoard.
     */
    public void beginRound() {
        this.toxicSpreadBlocks = 1;
        this.skeletonThrowBlocks = 1;
        this.state = BoardState.CheckBoard;
        this.boosterUsed = false;
        this.boardOffsetX = this.getX();
        this.boardOffsetY = this.getY();
    }

    /**
     * Counts specials in view with the same test activateSpecialCells uses, so the result is the
     * number of cells AutoMove would set off.
     */
    public int countSpecials() {
        int columnEnd = this.board.viewLeft + this.board.viewSize;
        int count = 0;

        for(int column = this.board.viewLeft; column < columnEnd; ++column) {
            int rowEnd = this.board.viewTop + this.board.viewSize;

            for(int row = this.board.viewTop; row < rowEnd; ++row) {
                Cell cell = this.board.tileAt(column, row);
                if (Cell.isMatchable(cell.getType()) && !cell.active && (cell.isType(Cell.TileType.icon_special) || cell.stackCount > 1)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Adds a bobbing arrow at the end of each fall path to parent, on levels that collect power
     * items, pointing the way those items leave the board.
     */
    public void addFallArrows(Group parent) {
        // The mission is read from the level itself, not from board.levelState.
        if (this.board.level.getCurrentMission().collectPower > 0 || this.board.level.getCurrentMission().collectPower2 > 0) {
            int pathCount = this.board.level.paths.size();

            for(int i = 0; i < pathCount; ++i) {
                ArrayList<GridPosition> path = this.board.level.paths.get(i);
                int lastRow = path.get(path.size() - 1).row;
                int lastCol = path.get(path.size() - 1).col;
                TextureImage arrow = new TextureImage(Assets.getPlayScreenPak().findRegion("fall_arrow"));
                arrow.setTouchable(Touchable.disabled);
                arrow.setOrigin(1);
                arrow.setName("fall_arrow");
                float arrowX = (float)lastRow * 70.0F + (70.0F - arrow.getWidth()) / 2.0F;
                float arrowY = (float)(this.board.height - 1 - lastCol) * 70.0F + (70.0F - arrow.getWidth()) / 2.0F;
                // The arrow's direction comes from the last step of the path: rowStep is the
                // previous row minus the last row.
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
                // An arrow that would start left of the board is pinned at x -25.
                if (arrowX < 0.0F) {
                    arrow.setPosition(-25.0F, arrowY);
                }

                // The arrow moves one fifth of its size along its direction in 0.4 s and snaps
                // back in 0.1 s, forever.
                arrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(offsetX, offsetY, 0.4F), Actions.moveBy(-offsetX, -offsetY, 0.1F))));
                parent.addActor(arrow);
            }

        }
    }

    /**
     * Shows praise banner kind 0 (txt_awesome), 1 (txt_good) or 2 (txt_perfect) and tells the
     * listener its level, 1 to 3. While another praise is showing, it retries every 0.5 s, and
     * kind 4 returns at once.
     */
    public void showPraise(final int kind) {
        // Retries queue as separate actions, so several praises wait and show one after another.
        if (this.praiseShowing) {
            this.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    BoardController.this.showPraise(kind);
                }
            })));
        } else {
            final Group praiseGroup = new Group();
            // The banner sits two rows below the top of the view. With height 9 and viewTop 0, y
            // is 420.
            praiseGroup.setY((float)(this.board.height - 1 - (this.board.viewTop + 2)) * 70.0F);
            Actor praise = null;
            if (kind == 0) {
                if (this.boardListener != null) {
                    this.boardListener.onPraise(1);
                }

                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.getPlayScreenPak().findRegion("txt_awesome"));
                this.praiseShowing = true;
            } else if (kind == 1) {
                if (this.boardListener != null) {
                    this.boardListener.onPraise(2);
                }

                this.praiseShowing = true;
                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.getPlayScreenPak().findRegion("txt_good"));
            } else if (kind == 2) {
                if (this.boardListener != null) {
                    this.boardListener.onPraise(3);
                }

                this.praiseShowing = true;
                this.soundPlayer.playSound(SoundManager.SoundEffect.Good);
                praise = new TextureImage(Assets.getPlayScreenPak().findRegion("txt_perfect"));
            } else if (kind == 4) {
                return;
            }

            praise.setOrigin(1);
            praise.setScale(0.0F);
            // The banner is centred on the view. With viewLeft 0 and viewSize 9, its centre is at
            // x 315.
            praise.setX((this.board.viewLeft + this.board.viewSize / 2.0F) * 70.0F - praise.getWidth() / 2.0F);
            if (kind == 3) {
                praiseGroup.setY(praiseGroup.getY() - praise.getHeight() / 2.0F);
            }

            // Kinds 0 to 2 hold for 0.5 s, so the banner lasts 1.1 s with its 0.3 s grow and 0.3 s
            // fade.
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

                    // praiseShowing is cleared only when the fade finishes, which releases any
                    // queued praise.
                    BoardController.this.praiseShowing = false;
                }
            })));
            praiseGroup.addActor(praise);
            this.popupLayer.addActor(praiseGroup);
            if (kind == 3) {
                AnimatedActor effect = new AnimatedActor("effects/congra.xml", Assets.getMainEffectPak());
                this.popupLayer.addActor(effect);
                effect.resetAnimation();
            }

        }
    }

    /**
     * Ends the level at once: Finish reports to the listener after its 0.3 s wait and once the
     * popups are gone.
     */
    public void forceFinish() {
        this.stateTimer = 0.0;
        this.state = BoardState.Finish;
    }

    /**
     * A goal reached while a booster stop was pending is cancelled, so play can resume normally.
     */
    public void resumeMoves() {
        if (this.boosterUsed && this.goalReached) {
            this.goalReached = false;
        }

    }

    /**
     * Requests a pause for a booster. In Wait it pauses at once, otherwise PrepareWait picks up
     * boosterUsed at the end of the current turn.
     */
    public void stopUserMove() {
        this.boosterUsed = true;
        if (!this.goalReached && this.state == BoardState.Wait && this.boardListener != null) {
            this.state = BoardState.StopUserMove;
            this.boardListener.pause();
        }

    }

    /**
     * States of the turn machine in act. Swap, MatchFail, RandomSpecial and Booster have no branch
     * there and are left by callbacks. Init and None sit idle.
     */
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
        MoveFruitClimb, // co bong di chuyen hay ko
        StopUserMove, // co bat dung cho nguoi dung tac dong
        Booster;
    }
}

/*
 * Runs one level's play page. startLevel loads the level, builds the board inside a boardView
 * window, the goal panel and the booster bar, then keeps the board paused behind the mission
 * dialog until startPlay. The board reports events through the BoardListener methods. Each one
 * raises a Done counter in board.levelState and calls countGoal, which lowers itemLeft, updates
 * the label and checks for a win. Each turn uses one move; at zero with the goal unmet the
 * out-of-moves dialog opens. Booster counts live in settings under BOOSTER_KEYS, and armedBooster
 * picks the one the board uses next.
 */
package app.play;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.audio.SoundManager;
import app.dialogs.BoosterScreen;
import app.dialogs.GameOverDialog;
import app.dialogs.PauseDialog;
import app.dialogs.LevelWinDialog;
import app.dialogs.MissionDialog;
import app.dialogs.OutOfMovesDialog;
import app.game.Board;
import app.game.Cell;
import app.game.GameView;
import app.game.LevelManager;

import game.board.AnimatedActor;
import game.board.BoardController;
import game.board.ClippedView;
import game.board.BoosterButton;
import game.board.FlipMummy;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TiledBackground;
import game.scene.Assets;

/**
 * Play page for one level: hosts the board, counts the moves, the score and the goals the board
 * reports, and opens the in-level dialogs.
 */
public class PlayScreen extends BasePage implements GameView.BoardListener {
    // Booster bar: pref key, icon and the board's booster kind, by slot.
    private static final String[] BOOSTER_KEYS = {"Hammer", "Boom", "Thunder", "ThunderV", "Color", "Nova"};
    private static final String[] BOOSTER_ICONS = {"collect_fruit", "bomb", "thunder", "thunderv", "harvest", "nova"};
    /**
     * Must keep the same length and slot order as the key and icon arrays, since getArmedBooster
     * indexes it by slot; for example slot 2 ("Thunder") yields ThunderH and slot 4 ("Color")
     * yields Special.
     */
    private static final Cell.BoostKind[] BOOSTER_KINDS = {Cell.BoostKind.Hammer, Cell.BoostKind.Boom,
            Cell.BoostKind.ThunderH, Cell.BoostKind.ThunderV, Cell.BoostKind.Special, Cell.BoostKind.Nova};

    /**
     * Set by loadLevel in a subclass. startLevel reads mode, level and moves from it, and the move
     * count is changed in place as turns and bonus moves are spent.
     */
    protected LevelManager levelManager;
    // Goal icon names and targets, as the mission dialog shows them.
    public ArrayList<String> itemTypes = new ArrayList<>();
    /**
     * Targets per goal, at the same index as itemTypes; buildGoals replaces both lists on every
     * startLevel.
     */
    public ArrayList<Integer> itemCounts = new ArrayList<>();

    private Board board;
    private BoardController boardController;
    /**
     * Remaining count per goal, same index as itemTypes. It starts as a copy of itemCounts,
     * countGoal keeps it at zero or above, and it is handed to the out-of-moves dialog.
     */
    private ArrayList<Integer> itemLeft = new ArrayList<>();
    /**
     * goalIcons and goalLabels follow the itemTypes index too; countGoal uses the icon's position
     * as the fly target and its scale for the flying copy.
     */
    private final ArrayList<Actor> goalIcons = new ArrayList<>();
    private final ArrayList<TextLabel> goalLabels = new ArrayList<>();
    private final BoosterButton[] boosters = new BoosterButton[BOOSTER_KEYS.length];
    /**
     * -1 means no booster is armed; otherwise it is a slot index into the three booster arrays.
     */
    private int armedBooster = -1;
    private int score;
    private TextLabel movesLabel;
    private TextLabel scoreLabel;

    /**
     * Loads the level into levelManager; the page that knows which level to play overrides it.
     */
    protected void loadLevel() {

    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        sounds.playMusic(SoundManager.BackgroundType.Play, true);
    }

    /**
     * A burning torch flame at (x, y), used on the level maps.
     */
    public static Actor createTorch(float x, float y) {
        AnimatedActor fire = new AnimatedActor("effects/torch_fire.xml", Assets.getDialogScreenPak());
        fire.setPosition(x, y);
        fire.resetAnimation();
        return fire;
    }

    /**
     * Loads the level again (the dialogs move CurrentLevel on before a next level), rebuilds the
     * board and the panels and shows the goals.
     */
    public void startLevel() {
        // Removes the previous attempt's actors, so a restart or next level does not stack a
        // second board and panels.
        clear();
        // Must run before levelManager is read below.
        loadLevel();
        // The win and pass-level dialogs set IsNextLevel when they make the next level current.
        if (settings.getBoolean("IsNextLevel")) {
            settings.putBoolean("IsNextLevel", false);
            // Records the now-current level as active for its mode's index, and saves at once.
            settings.setLevelActive(LevelManager.GameMode.toIndex(levelManager.mode), levelManager.level);
            settings.save();
        }
        score = 0;
        armedBooster = -1;
        // Mission state lasts until the mission dialog calls startPlay.
        state = PageState.Mission;

        Actor bg = new TextureImage(Assets.getLevelBackground());
        bg.setSize(800, 1344);
        // Centres the fixed 800x1344 background on the page; on a 480-wide page x = -(800 - 480) /
        // 2 = -160.
        bg.setPosition(-(800 - getWidth()) / 2, -(1344 - getHeight()) / 2);
        addActor(bg);

        board = new Board();
        board.setLevel(levelManager);
        boardController = new BoardController(board);
        boardController.setListener(this);
        boardController.buildBoard();
        // Cells are 70 units square and the window shows viewSize cells each way; for example 9
        // cells gives a 630-unit square.
        float size = board.viewSize * 70;
        ClippedView boardView = new ClippedView();
        boardView.setBounds((getWidth() - size) / 2, (getHeight() - size) / 2, size, size);
        // Shifts the controller so column viewLeft meets the window's left edge. Because y grows
        // upwards, row viewTop (counted from the top) meets its top edge: height 12, viewSize 9,
        // viewTop 1 gives y = -(12 - 9 - 1) * 70 = -140.
        boardController.setPosition(-board.viewLeft * 70, -(board.height - board.viewSize - board.viewTop) * 70);
        boardView.addActor(boardController);
        addActor(boardView);
        // The board stays still until the mission dialog closes (startPlay).
        boardController.paused = true;
        boardController.initBoardState();

        // buildGoals must come first: buildPanels and the mission dialog both read itemTypes and
        // itemCounts.
        buildGoals();
        buildPanels();
        addActor(new MissionDialog(this));
    }

    /**
     * The mission dialog is gone: play starts.
     */
    public void startPlay() {
        // resume clears the board's pause flag and refreshes the booster counts.
        state = PageState.Wait;
        resume();
    }

    private void buildGoals() {
        itemTypes = new ArrayList<>();
        itemCounts = new ArrayList<>();
        LevelManager.Mission m = board.levelState;
        for (int i = 0; i < m.collectTypes.size(); i++) {
            // A collect goal is named by its tile type's string, the same key onTileCollected
            // passes to countGoal.
            addGoal(String.valueOf(m.collectTypes.get(i)), m.collectTargets.get(i));
        }
        // A fixed goal appears only when its target is above zero, so panel slots and indexes
        // differ from level to level.
        addGoal("blocker1", m.clearBlocker);
        addGoal("Box", m.clearBox);
        addGoal("big_locker", m.clearBigLocker);
        addGoal("blocker_special", m.clearBlockerSpecial);
        addGoal("skeleton_heart_full", m.skeleton);
        addGoal("lion_bg", m.pyramid);
        addGoal("big_pyramid_bg", m.bigPyramid);
        addGoal("color_blocker_bg", m.colorLocker);
        addGoal("rock", m.collectRock);
        addGoal("sLocker_Type1", m.collectSLocker);
        addGoal("big_s_locker", m.bigSLocker);
        addGoal("cell_type1", m.cellType);
        addGoal("celltype_gold", m.findGold);
        addGoal("chain1", m.clearChain);
        addGoal("ice1", m.clearIce);
        addGoal("super_chain", m.superChain);
        addGoal("Torch_on", m.clearTorch);
        addGoal("power", m.collectPower);
        addGoal("power2", m.collectPower2);
        addGoal("coin", m.collectCoin);
        addGoal("blocker_u", m.findKey);
        addGoal("blocker_flip_o", m.clearFlip);
        addGoal("spider", m.clearSpider);
        addGoal("bug_1_normal", m.collectBug);
        addGoal("stretch", m.stretch);
        itemLeft = new ArrayList<>(itemCounts);
    }

    private void addGoal(String name, int target) {
        if (target > 0) {
            itemTypes.add(name);
            itemCounts.add(target);
        }
    }

    private static Actor goalIcon(String name) {
        // The flip goal has no atlas region; its icon is the mummy sprite group.
        if (name.equals("blocker_flip_o")) {
            return FlipMummy.createMummySprite(true);
        }
        TextureRegion region = null;
        // Searches the atlases in this order and keeps the first match; with no match the region
        // stays null.
        for (TextureAtlas pak : new TextureAtlas[]{Assets.getMainIconPak(), Assets.getMainEffectPak(),
                Assets.getPlayScreenPak(), Assets.getDialogScreenPak()}) {
            if (region == null) {
                region = pak.findRegion(name);
            }
        }
        return new TextureImage(region);
    }

    /**
     * Top panel: moves left, score, goals and the pause button. Bottom panel: the booster bar.
     */
    private void buildPanels() {
        // The top panel is a 150-unit strip at the top of the page; labels and icons are placed
        // relative to it.
        float top = getHeight() - 150;
        TiledBackground topBar = new TiledBackground(Assets.getPlayScreenPak().findRegion("booster_bar"), getWidth(), 150);
        topBar.setY(top);
        addActor(topBar);
        movesLabel = new TextLabel("" + levelManager.moves, "fntScore");
        movesLabel.setPosition(20, top + 80);
        addActor(movesLabel);
        scoreLabel = new TextLabel("0", "fntScore");
        scoreLabel.setPosition(20, top + 20);
        addActor(scoreLabel);

        goalIcons.clear();
        goalLabels.clear();
        // Goals start at x 150 and are 80 apart, so goal 2 sits at 310.
        float x = 150;
        for (int i = 0; i < itemTypes.size(); i++) {
            Actor icon = goalIcon(itemTypes.get(i));
            // The mummy sprite is a group without a size, so it keeps its own scale.
            if (icon.getHeight() > 0) {
                // scaled from its corner, as the mission dialog does, so a big (2x2) icon stays in its slot
                icon.setOrigin(0, 0);
                // Scales each icon to 60 units high; a 120-high region gets scale 0.5.
                icon.setScale(60.0f / icon.getHeight());
            }
            icon.setPosition(x + i * 80, top + 60);
            addActor(icon);
            goalIcons.add(icon);
            TextLabel label = new TextLabel("" + itemCounts.get(i), "fntScore");
            label.setPosition(icon.getX(), top + 15);
            addActor(label);
            goalLabels.add(label);
        }

        ImageButton pauseButton = new ImageButton(Assets.getLevelPak().findRegion("btn_setting"));
        pauseButton.setPosition(getWidth() - pauseButton.getWidth() - 10, top + 40);
        pauseButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The pause button goes through onExit, which pauses the board and opens the pause
                // dialog.
                onExit();
            }
        }));
        addActor(pauseButton);

        addActor(new TiledBackground(Assets.getPlayScreenPak().findRegion("booster_bar"), getWidth(), 120));
        // Splits the width into equal slots and centres each button in its own; a 480-wide page
        // gives 80 per slot.
        float slot = getWidth() / BOOSTER_KEYS.length;
        for (int i = 0; i < BOOSTER_KEYS.length; i++) {
            final int index = i;
            boosters[i] = new BoosterButton(Assets.getDialogScreenPak().findRegion(BOOSTER_ICONS[i]));
            boosters[i].setIconName(BOOSTER_ICONS[i]);
            // Booster counts come from settings, so they carry over between levels.
            boosters[i].setCount(settings.getInt(BOOSTER_KEYS[i]));
            boosters[i].setPosition(i * slot + (slot - boosters[i].getWidth()) / 2, 25);
            boosters[i].setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    onBoosterClick(index);
                }
            }));
            addActor(boosters[i]);
        }
    }

    /**
     * A booster at zero opens the booster shop; otherwise a tap arms it for the next board touch,
     * and a second tap disarms it.
     */
    private void onBoosterClick(final int index) {
        // At zero the tap opens the shop instead of arming.
        if (boosters[index].getCount() == 0) {
            addActor(new BoosterScreen(BOOSTER_ICONS[index], BOOSTER_KEYS[index], new GameView.ClickHandler() {
                @Override
                public void onEvent(Actor actor) {
                    // The free (video) row reports before it adds the booster, so the count is read a frame later.
                    later(0, new GameView.Callback() {
                        @Override
                        public void run() {
                            boosters[index].setCount(settings.getInt(BOOSTER_KEYS[index]));
                        }
                    });
                }
            }));
            return;
        }
        // Any armed booster settles first, whether the tap switches to another slot or disarms
        // this one.
        if (armedBooster >= 0) {
            boosters[armedBooster].playSettleAnimation();
        }
        // Tapping the armed slot again toggles it off.
        if (armedBooster == index) {
            armedBooster = -1;
        } else {
            armedBooster = index;
            boosters[index].pulseIcon();
        }
    }

    /**
     * Gives one booster from the game-over video: 1 = Boom, 2 = Hammer, 3 = Thunder.
     */
    public void useFreeBooster(int type) {
        // Maps type 1 to slot 1 (Boom) and type 2 to slot 0 (Hammer); any other value goes to slot
        // 2 (Thunder).
        int index = type == 1 ? 1 : (type == 2 ? 0 : 2);
        settings.putInt(BOOSTER_KEYS[index], settings.getInt(BOOSTER_KEYS[index]) + 1);
        settings.save();
        boosters[index].setCount(settings.getInt(BOOSTER_KEYS[index]));
    }

    public LevelManager getLevelData() {
        return levelManager;
    }

    public int getScore() {
        return score;
    }

    public void pauseTimers() {
        pause();
    }

    public void pauseTimer() {
        pause();
    }

    /**
     * Stops the board; also called by the board when user moves are stopped.
     */
    @Override
    public void pause() {
        // pause can be called before startLevel has built the controller.
        if (boardController != null) {
            boardController.paused = true;
        }
    }

    public void resumeGame() {
        resume();
    }

    @Override
    public void resume() {
        if (boardController != null) {
            boardController.paused = false;
        }
        // Boosters bought in the shop while paused show in the bar.
        for (int i = 0; i < BOOSTER_KEYS.length; i++) {
            // The bar buttons are null until buildPanels has run.
            if (boosters[i] != null) {
                boosters[i].setCount(settings.getInt(BOOSTER_KEYS[i]));
            }
        }
    }

    public void showMoveBonusText(float x, float y) {
        // The text is always "+5", whatever the amount passed to onMovesAdded.
        TextLabel bonus = new TextLabel("+5", "fntScore");
        bonus.setPosition(x, y);
        addActor(bonus);
        bonus.addAction(Actions.sequence(Actions.moveTo(movesLabel.getX(), movesLabel.getY(), 0.8f),
                Actions.removeActor()));
        // The moves label updates at once, before the flying text arrives.
        movesLabel.setText("" + levelManager.moves);
    }

    @Override
    protected void onExit() {
        pause();
        addActor(new PauseDialog(this));
    }

    /**
     * Counts n of the goal shown as name and flies the board's piece (take) or a copy of the goal
     * icon from the actor's place to the goal panel. Then checks whether the level goal is met.
     */
    private void countGoal(Actor actor, boolean take, String name, int n) {
        // A piece type that is not a goal in this level is not counted; a taken piece is still
        // removed from the board.
        int i = itemTypes.indexOf(name);
        if (i < 0) {
            if (take && actor != null) {
                actor.remove();
            }
            return;
        }
        // Only an actor still on a stage is animated; the count below updates either way.
        if (actor != null && actor.getStage() != null) {
            Vector2 from = actor.localToStageCoordinates(new Vector2());
            // take flies the board's own piece, moved onto the page by addActor; otherwise a new
            // copy of the goal icon flies.
            Actor fly = take ? actor : goalIcon(name);
            fly.setPosition(from.x, from.y);
            fly.setScale(goalIcons.get(i).getScaleX());
            addActor(fly);
            fly.addAction(Actions.sequence(Actions.moveTo(goalIcons.get(i).getX(), goalIcons.get(i).getY(), 0.6f),
                    Actions.removeActor()));
        }
        // Never goes below zero: 1 left with a doubled pickup (n = 2) shows 0.
        itemLeft.set(i, Math.max(0, itemLeft.get(i) - n));
        goalLabels.get(i).setText("" + itemLeft.get(i));
        checkGoal();
    }

    /**
     * Once the goals are met the board spends the moves left as bonus specials and then
     * finishes (onLevelFinished).
     */
    private void checkGoal() {
        // goalReached keeps the bonus phase from starting twice, since both countGoal and
        // onBoardIdle check the goal.
        if (!boardController.goalReached && board.isLevelComplete()) {
            boardController.startMove(levelManager.moves);
            boardController.goalReached = true;
        }
    }

    private void later(float delay, final GameView.Callback callback) {
        // The delay runs as an action on the root, so it advances with the stage's act.
        getRoot().addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        })));
    }

    // GameView.BoardListener: the board's reports.

    @Override
    public void onBlockerBroken(Actor tile) {
        // Each report below raises its Done counter in levelState before countGoal, so
        // board.isLevelComplete sees the new value in checkGoal. take is true for pieces that fly
        // to the panel themselves.
        board.levelState.clearBlockerDone++;
        countGoal(tile, false, "blocker1", 1);
    }

    @Override
    public void onBoxCleared(Actor tile) {
        board.levelState.clearBoxDone++;
        countGoal(tile, false, "Box", 1);
    }

    @Override
    public void onBigLockerHit(Actor piece) {
        board.levelState.clearBigLockerDone++;
        countGoal(piece, true, "big_locker", 1);
    }

    @Override
    public void onToxicBlockerBroken(Actor tile) {
        board.levelState.clearBlockerSpecial--;
        countGoal(tile, false, "blocker_special", 1);
    }

    @Override
    public void onSkeletonHit(Actor skeleton) {
        board.levelState.skeletonDone++;
        countGoal(skeleton, true, "skeleton_heart_full", 1);
    }

    @Override
    public void onPyramidBuilt(Actor tile) {
        board.levelState.pyramidDone++;
        countGoal(tile, false, "lion_bg", 1);
    }

    @Override
    public void onBigPyramidBuilt(Actor tile) {
        board.levelState.bigPyramidDone++;
        countGoal(tile, false, "big_pyramid_bg", 1);
    }

    @Override
    public void onColorLockerHit(Actor icon) {
        board.levelState.colorLockerDone++;
        countGoal(icon, true, "color_blocker_bg", 1);
    }

    @Override
    public void onBoatRockCollected(Actor rock) {
        board.levelState.collectRockDone++;
        countGoal(rock, false, "rock", 1);
    }

    @Override
    public void onSLockerBroken(Actor tile) {
        board.levelState.collectSLockerDone++;
        countGoal(tile, false, "sLocker_Type1", 1);
    }

    @Override
    public void onBigSLockerHit(Actor blocker) {
        board.levelState.bigSLockerDone++;
        countGoal(blocker, true, "big_s_locker", 1);
    }

    @Override
    public void onRockBackplaneBroken(Actor cell) {
        board.levelState.cellTypeDone++;
        countGoal(cell, false, "cell_type1", 1);
    }

    @Override
    public void onGoldFound(Actor key) {
        board.levelState.findGoldDone++;
        countGoal(key, true, "celltype_gold", 1);
    }

    @Override
    public void onChainBroken(Actor tile) {
        board.levelState.clearChainDone++;
        countGoal(tile, false, "chain1", 1);
    }

    @Override
    public void onIceBroken(Actor tile) {
        board.levelState.clearIceDone++;
        countGoal(tile, false, "ice1", 1);
    }

    @Override
    public void onSuperChainBroken(Actor tile) {
        board.levelState.superChainDone++;
        countGoal(tile, false, "super_chain", 1);
    }

    @Override
    public void onTorchLit(Actor tile) {
        board.levelState.clearTorchDone++;
        countGoal(tile, false, "Torch_on", 1);
    }

    @Override
    public void collectPower(Actor tile) {
        board.levelState.collectPowerDone++;
        countGoal(tile, true, "power", 1);
    }

    @Override
    public void collectPower2(Actor tile) {
        board.levelState.collectPower2Done++;
        countGoal(tile, true, "power2", 1);
    }

    @Override
    public void onCoinCollected(Actor tile) {
        board.levelState.collectCoinDone++;
        countGoal(tile, false, "coin", 1);
    }

    @Override
    public void onKeyCollected(Actor tile) {
        board.levelState.findKeyDone++;
        countGoal(tile, false, "blocker_u", 1);
    }

    @Override
    public void onFlipCleared(Actor mummy) {
        board.levelState.clearFlipDone++;
        countGoal(mummy, true, "blocker_flip_o", 1);
    }

    @Override
    public void onSpiderCleared(Actor spider) {
        board.levelState.clearSpiderDone++;
        countGoal(spider, true, "spider", 1);
    }

    @Override
    public void onBugCollected(Actor blocker) {
        board.levelState.collectBugDone++;
        countGoal(blocker, true, "bug_1_normal", 1);
    }

    @Override
    public void onStretchReleased() {
        board.levelState.stretchDone++;
        // No actor: the count and label change with no flying icon.
        countGoal(null, false, "stretch", 1);
    }

    @Override
    public void onTileCollected(Actor tile, Cell.TileType type, boolean doubled) {
        // Tile types that are not collect goals are ignored, with no count and no fly.
        int index = board.levelState.collectTypes.indexOf(type);
        if (index >= 0) {
            // An X2 cell counts double.
            int n = doubled ? 2 : 1;
            board.levelState.collectCounts.set(index, board.levelState.collectCounts.get(index) + n);
            countGoal(tile, false, String.valueOf(type), n);
        }
    }

    @Override
    public void onBoardIdle() {
        // Checks the goal again once the board has settled.
        checkGoal();
    }

    @Override
    public void addScore(float col, float row, int score) {
        this.score += score;
        scoreLabel.setText("" + this.score);
    }

    @Override
    public void addTime(float x, float y, float seconds) {
        // The cast cuts off the fraction: 2.9 seconds adds 2.
        levelManager.time += (int) seconds;
    }

    @Override
    public Cell.BoostKind getArmedBooster() {
        return armedBooster < 0 ? Cell.BoostKind.None : BOOSTER_KINDS[armedBooster];
    }

    @Override
    public void onBoosterUsed() {
        // Spends the armed slot: one less in settings (saved), the bar count updated, then
        // disarmed.
        String key = BOOSTER_KEYS[armedBooster];
        settings.putInt(key, settings.getInt(key) - 1);
        settings.save();
        boosters[armedBooster].setCount(settings.getInt(key));
        boosters[armedBooster].playSettleAnimation();
        armedBooster = -1;
    }

    @Override
    public void setSwapping(boolean swapping) {

    }

    /**
     * A turn ended: one move is used. With no move left and the goal not met, user moves stop
     * and the extra-moves offer opens; declining it ends the level.
     */
    @Override
    public void onTurnEnded() {
        levelManager.moves--;
        levelManager.turnsPlayed++;
        movesLabel.setText("" + levelManager.moves);
        // After the goal is reached, moves reaching zero here do not open the out-of-moves offer.
        if (levelManager.moves <= 0 && !boardController.goalReached) {
            boardController.stopUserMove();
            // AskExtraMove marks the offer as open; onCancel acts only in this state.
            state = PageState.AskExtraMove;
            addActor(new OutOfMovesDialog(levelManager, itemTypes, itemLeft, board.levelState.missionType,
                    new GameView.ExtraMovesListener() {
                        @Override
                        public void onMovesAdded(int moves, float x, float y) {
                            levelManager.moves += moves;
                            showMoveBonusText(x, y);
                            state = PageState.Wait;
                            // A new round starts before resume lifts the pause, so play goes on
                            // with the added moves.
                            boardController.beginRound();
                            resume();
                        }

                        @Override
                        public void onCancel() {
                            // Only while the extra-moves offer is open.
                            if (state == PageState.AskExtraMove) {
                                state = PageState.GameOver;
                                addActor(new GameOverDialog(PlayScreen.this));
                            }
                        }
                    }));
        }
    }

    @Override
    public void onSpecialsSkipped() {

    }

    @Override
    public void onRefreshFailed() {
        // When the board cannot refresh, the level ends as lost.
        state = PageState.GameOver;
        addActor(new GameOverDialog(this));
    }

    @Override
    public void onLevelFinished() {
        // The board calls this after the bonus moves, when the level is won.
        state = PageState.WinDlg;
        addActor(new LevelWinDialog(this));
    }

    /**
     * Bonus moves after the goal: each callback fires up to four picks, so rounds + 1 rounds spend
     * them all.
     */
    @Override
    public void runBonusRounds(int rounds, GameView.Callback callback) {
        // Queues rounds + 1 callbacks, 0.3 s apart: rounds 2 fires at 0.3, 0.6 and 0.9 s.
        for (int i = 0; i <= rounds; i++) {
            later(0.3f * (i + 1), callback);
        }
    }

    @Override
    public void runLater(Actor view, GameView.Callback callback) {
        // The view is not used; every callback waits a fixed 0.2 s.
        later(0.2f, callback);
    }

    @Override
    public void onBonusMoveSpent(boolean visible) {
        // Each bonus special spent after the goal uses up one move from the counter.
        levelManager.moves--;
        movesLabel.setText("" + levelManager.moves);
    }

    @Override
    public void onPraise(int kind) {

    }

    @Override
    public void onTutorialStep() {

    }

    @Override
    public void updateMoves() {
        movesLabel.setText("" + levelManager.moves);
    }

    @Override
    public void addChild(Actor child) {
        addActor(child);
    }
}

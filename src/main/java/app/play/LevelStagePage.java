/*
 * Builds the scrolling level-select map for one stage. The map has rows of level badges, four to a
 * row, on brick ledges, an optional hard-map icon and two promo cards at the bottom, with a bottom
 * bar for achievements, a sliding settings drawer, the coin counter, a mode button and a one-time
 * reward-coin button. onLoaded clears the page, sets the stage to 3, builds the map and starts
 * restoreProgress, which polls settings for newly unlocked levels. levelButtons and levelMap are
 * shared by the build and that timer task, and onHide cancels the task and drops both.
 */
package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.board.ClippedView;
import game.board.CoinCounter;
import game.board.ImageButton;
import game.board.LevelBadge;
import game.board.MusicButton;
import game.board.PromoPanel;
import game.board.SoundToggleButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import game.board.TiledBackground;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;

import app.dialogs.BaseDialog;
import app.dialogs.ChallengeModeDialog;
import app.dialogs.ExitGameDialog;
import app.dialogs.HardMapDialog;
import app.dialogs.MessageDialog;

import app.game.GameView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import game.scene.GameConfig;

public class LevelStagePage extends BasePage {
    /**
     * Static, so it outlives page rebuilds: the first map built in the process skips the smart
     * wall, and every later build shows it.
     */
    private static boolean firstLaunch = false;
    private CoinCounter coinCounter;
    private TextureImage titleLabel;
    private TextLabel normalModeLabel;
    private TextLabel challengeModeLabel;
    private int stage;
    private ScrollPane levelMap;
    /**
     * One badge per level at index level number - 1; filled by buildLevelMap, read by
     * restoreProgress, null after onHide.
     */
    ArrayList<LevelBadge> levelButtons;
    /**
     * Kept so that a repeat call to restoreProgress can tell a poll is still scheduled, and so
     * that onHide can cancel it.
     */
    private Timer.Task loadTask;
    private float offsetX = 0;
    private float offsetY = 0;

    public LevelStagePage() {
        ((GameCore) Gdx.app.getApplicationListener()).setScreenName("Page_LevelStage");
    }

    /**
     * Once this runs, a pending restoreProgress tick finds levelButtons null and leaves the saved
     * list alone.
     */
    @Override
    protected void onHide() {
        if (levelButtons != null) {
            levelButtons.clear();
            levelButtons = null;
        }

        if (loadTask != null) {
            loadTask.cancel();
        }
        levelMap = null;
    }

    /**
     * Adds a promo card at height offsetY inside levelMap: a mirrored brick ledge whose top sits
     * 27 units above offsetY, and a centered button that opens the market page for packageName.
     * buildLevelMap uses offsets 100 and 298, the two bottom rows it reserves.
     */
    private void addPromoCard(Group levelMap, float scaleX, float offsetY, TextureRegion bg,
                              final String packageName, float width, float height) {
        TextureRegion leftRegion = new TextureRegion(Assets.getLevelPak().findRegion("brick"));
        leftRegion.flip(true, false);
        Group row = new Group();
        final TextureImage leftBrick = new TextureImage(Assets.getLevelPak().findRegion("brick"), width, height);
        row.addActor(leftBrick);
        TextureImage rightBrick = new TextureImage(leftRegion);
        rightBrick.setPosition(leftBrick.getWidth(), 0);
        row.addActor(rightBrick);
        row.setSize(leftRegion.getRegionWidth() * 2, leftRegion.getRegionHeight());
        // Align value 12 is bottom-left, so scaling by scaleX grows the ledge right and up from
        // its set position.
        row.setOrigin(12);
        row.setScale(scaleX);
        row.setPosition(0, offsetY - row.getHeight() + 27);
        levelMap.addActor(row);

        ImageButton btn = new ImageButton(bg);
        btn.setPosition((getWidth() - btn.getWidth()) / 2, offsetY + 13);
        btn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).openMarketPage(packageName);
            }
        }));
        levelMap.addActor(btn);
    }

    /**
     * Shows a blurred overlay with ten coins that pop in near the screen center and fly to
     * (targetX, targetY). When the last one lands, it credits amount coins, saves, refreshes
     * coinCounter and calls onDone, which may be null.
     */
    private void spawnCoinBurst(final float targetX, final float targetY, final int amount,
                                final GameView.Callback onDone) {
        int i;
        final Group coinStack = new Group();
        addActor(coinStack);
        Actor backdrop = new TextureImage(Assets.getDialogScreenPak().findRegion("blur"));
        backdrop.setSize(getWidth(), getHeight());
        coinStack.addActor(backdrop);

        float screenCenterX = getWidth() / 2;
        float screenCenterY = getHeight() / 2;
        for (i = 0; i < 10; i++) {
            final TextureImage coin = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"));
            coin.setOrigin(1);
            coin.setScale(0.1f);
            // MathUtils.random(-3, 3) yields an integer from -3 to 3, so each coin starts on a
            // 50-unit grid at most 150 units from the center on each axis.
            coin.setPosition(screenCenterX + MathUtils.random(-3, 3) * 50,
                    screenCenterY + MathUtils.random(-3, 3) * 50);
            coinStack.addActor(coin);

            // Every coin uses the same timing: a 0.5s bounce to 1.2 scale, a 0.5s pause and a 0.4s
            // flight, so they all arrive about 1.4s later.
            coin.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn), Actions.delay(0.5f),
                    Actions.moveTo(targetX, targetY, 0.4f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Each coin removes itself before the count check, so only the tenth
                            // finds a single child, and the reward is granted once.
                            coin.remove();
                            sounds.playSound(SoundManager.SoundEffect.GetCoin);
                            // only the blur backdrop is left once the last coin has arrived
                            if (coinStack.getChildren().size == 1) {
                                coinStack.remove();
                                settings.addCoin(amount);
                                settings.save();
                                coinCounter.setCount(settings.getCoin());
                                if (onDone != null) {
                                    onDone.run();
                                }
                            }
                        }
                    })));
        }
    }

    /**
     * Shows the name of the mode that is not active, split into two words across the two button
     * labels; with challenge mode on, it reads normal_mode. Text with fewer than two words leaves
     * the labels as they were, and any words past the second are dropped. The labels exist only
     * when the challenge button was built.
     */
    private void refreshModeLabels() {
        String modeText = this.settings.isChallengeMode() ? LanguageManager.getInstance().getString("normal_mode")
                : LanguageManager.getInstance().getString("challenge_mode");
        String[] split = modeText.split(" ");
        if (split.length < 2) {
            return;
        }

        this.normalModeLabel.setText(split[0]);
        this.challengeModeLabel.setText(split[1]);
    }

    /**
     * Closes the settings drawer. Input is blocked, the button spins back one turn while the
     * buttons slide below the clip and the clip is then hidden, and finally input returns with an
     * open sequence installed as the next press action.
     */
    private SequenceAction buildCloseSequence(final ImageButton settingButton, final Group clip, final Group buttonsHolder) {
        return new SequenceAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // Blocking touch for the 0.7s animation keeps a second press from starting an
                // overlapping sequence.
                settingButton.setTouchable(Touchable.disabled);
            }

        }), Actions.parallel(Actions.rotateBy(-360, 0.7f), Actions.run(new Runnable() {

            @Override
            public void run() {
                // The slide starts inside the run, so it plays alongside the rotation, and the
                // clip is hidden only after the buttons are fully below it.
                buttonsHolder.addAction(Actions.sequence(Actions.moveTo(0, -buttonsHolder.getHeight(), 0.7f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        clip.setVisible(false);
                    }
                })));
            }

        })), Actions.run(new Runnable() {

            @Override
            public void run() {
                settingButton.setTouchable(Touchable.enabled);
                // Installing the opposite sequence makes each press toggle the drawer: close
                // installs open, and open installs close.
                settingButton.setPressAction(buildOpenSequence(settingButton, clip, buttonsHolder));
            }

        }));
    }

    /**
     * Mirror of buildCloseSequence: the clip is shown first, then the button spins forward one
     * turn while the buttons slide up from below the clip to y = 0.
     */
    private SequenceAction buildOpenSequence(final ImageButton settingButton, final Group clip, final Group buttonsHolder) {
        return new SequenceAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                settingButton.setTouchable(Touchable.disabled);
            }

        }), Actions.parallel(Actions.rotateBy(360, 0.7f), Actions.run(new Runnable() {

            @Override
            public void run() {
                clip.setVisible(true);
                buttonsHolder.addAction(Actions.moveTo(0, 0, 0.7f));
            }

        })), Actions.run(new Runnable() {

            @Override
            public void run() {
                settingButton.setTouchable(Touchable.enabled);
                settingButton.setPressAction(buildCloseSequence(settingButton, clip, buttonsHolder));
            }

        }));
    }

    /**
     * Layout example for 10 levels with no hard map: stageRows = 3 and rowCount = 5, so level 1
     * sits at y = 100 + 4 × 198 = 892 and level 10 at 100 + 2 × 198 = 496. The rows at 100 and 298
     * are left for the promo cards.
     */
    private void buildLevelMap() {
        final Group root = new Group();
        root.setPosition(0, 0);
        addActor(root);

        // The map art is laid out for a 640-wide page; scaleX stretches it to the real width, for
        // example 720 / 640 = 1.125.
        float scaleX = getWidth() / 640;
        Group bg = new Group();
        // Height is divided by scaleX so that, after scaling from the bottom-left, the background
        // fills the full page height.
        final Actor bottombg = new TiledBackground(Assets.getLevelBackground(), 640, getHeight() / scaleX);
        bg.addActor(bottombg);
        bg.setSize(bottombg.getWidth(), bottombg.getHeight());
        bg.setOrigin(12);
        bg.setScale(scaleX);
        root.addActor(bg);

        // A third of the height beyond 1066 is added to the top bar: on a 1280-high page, remY ≈
        // 71.3 and the bar is ≈ 191.3 tall.
        float remY = (getHeight() - 1066) / 3;
        Actor topBg = new TexturedSprite(Assets.getLevelPak().findRegion("top_bg"), getWidth(), 120);
        topBg.setSize(getWidth(), topBg.getHeight() + remY);
        topBg.setPosition(0, getHeight() - topBg.getHeight());
        root.addActor(topBg);

        Actor topEdge = new TiledBackground(Assets.getLevelPak().findRegion("top"), getWidth(), 47);
        topEdge.setPosition(0, topBg.getY() - topEdge.getHeight());
        root.addActor(topEdge);

        // Offset that centers the 640-wide map (40 on a 720-wide page), so the torches are placed
        // relative to the map, not the page edge.
        float offX = (getWidth() - 640) / 2;
        float mapCenterX = offX + 640 / 2;
        root.addActor(PlayScreen.createTorch(mapCenterX, 870));
        root.addActor(PlayScreen.createTorch(offX + 10, 160));
        root.addActor(PlayScreen.createTorch(offX + 640 - 39, 610));
        root.addActor(PlayScreen.createTorch(mapCenterX, 410));

        final Group levelWidgets = new Group();

        float columnWidth = getWidth();
        float xPad = offX + 32;

        int levelCountForMode = settings.getLevelCount(stage);
        levelButtons = new ArrayList<LevelBadge>(levelCountForMode);
        boolean hasHardMap;
        // Flipped once here and shared by every ledge in the loop; flipping it again per row would
        // undo the mirroring.
        TextureRegion leftRegion = new TextureRegion(Assets.getLevelPak().findRegion("brick"));
        leftRegion.flip(true, false);
        int stageRows = levelCountForMode / 4;
        if (levelCountForMode % 4 != 0) {
            stageRows++;
        }

        float rowGap = 100;
        float rowHeight = 198;

        // The two extra rows hold the promo cards at the bottom.
        int rawRowCount = stageRows + 2;

        // The hard-map icon appears in hard mode or once the stage's last level has been reached.
        hasHardMap = settings.isHardMode() || settings.getLastLevel(stage) >= settings.getLevelCount(stage);
        // a full last row leaves no room for the hard-map icon, so it gets a row of its own
        int rowCount = hasHardMap && (levelCountForMode - 1) % 4 == 3 ? stageRows + 3 : rawRowCount;

        float extraRowY = 0;
        float lastRowY = rowGap;

        int levelIndex;
        for (levelIndex = 1; levelIndex <= levelCountForMode; levelIndex++) {
            int xIndex = (levelIndex - 1) % 4;

            boolean active = settings.isLevelActive(stage, levelIndex);
            int starCount = settings.getStarAt(stage, levelIndex);
            // Level 1 is always unlocked, whatever its stored active flag says.
            final boolean isUnlock = levelIndex <= 1 ? true : active;
            int topRow = rowCount - 1;
            // Rows count down from the top: (levelIndex - 1) / 4 is this level's row, so lower
            // level numbers sit higher on the map.
            final float levelY = rowGap + (topRow - (levelIndex - 1) / 4) * rowHeight;

            if (xIndex == 0) {
                Group row = new Group();
                TextureImage leftBrick = new TextureImage(Assets.getLevelPak().findRegion("brick"));
                row.addActor(leftBrick);

                TextureImage rightBrick = new TextureImage(leftRegion);
                rightBrick.setPosition(leftBrick.getWidth(), 0);
                row.addActor(rightBrick);

                row.setSize(leftRegion.getRegionWidth() * 2, leftRegion.getRegionHeight());
                row.setOrigin(12);
                row.setScale(scaleX);
                row.setPosition(0, levelY - row.getHeight() + 27);
                levelWidgets.addActor(row);
            }

            final LevelBadge button = new LevelBadge(levelIndex, starCount, isUnlock);
            button.setPosition(xPad + xIndex * 149, levelY);
            levelWidgets.addActor(button);
            levelButtons.add(button);

            final int levelNumber = levelIndex;
            button.bindPressAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Levels above 2096 show a self-dismissing message just above the badge
                    // instead of starting.
                    if (levelNumber > 2096) {
                        MessageDialog checkDlg = new MessageDialog(LanguageManager.getInstance().getString("problem_game_level"),
                                0, 0);
                        checkDlg.disableBlur();
                        checkDlg.setPosition(160, levelY + 100);
                        checkDlg.scheduleDismiss();
                        levelWidgets.addActor(checkDlg);
                        return;
                    }

                    // Mode and level are saved before the switch because the mission page reads
                    // both in loadLevel.
                    settings.setCurrentMode(stage);
                    settings.setCurrentLevel(stage, levelNumber);
                    settings.save();

                    ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.ONE_MISSION);
                }
            }));
            lastRowY = levelY;
        }

        if (hasHardMap) {
            // When the level count is divisible by 4, the icon goes on the extra row reserved by
            // rowCount. That row sits right below the last level row: for 12 levels, the levels
            // end at 694 and extraRowY = 100 + 2 × 198 = 496.
            if ((levelCountForMode - 1) % 4 == 3) {
                Group row = new Group();
                TextureImage leftBrick = new TextureImage(Assets.getLevelPak().findRegion("brick"));
                row.addActor(leftBrick);

                TextureImage rightBrick = new TextureImage(leftRegion);
                rightBrick.setPosition(leftBrick.getWidth(), 0);
                row.addActor(rightBrick);

                row.setSize(leftRegion.getRegionWidth() * 2, leftRegion.getRegionHeight());
                row.setOrigin(12);
                row.setScale(scaleX);
                extraRowY = rowGap + 2 * rowHeight;
                lastRowY = extraRowY;

                row.setPosition(0, extraRowY - row.getHeight() + 27);
                levelWidgets.addActor(row);
            }

            ImageButton anotherMap = new ImageButton(Assets.getLevelPak().findRegion("icon_map"));
            anotherMap.setOrigin(12);
            anotherMap.setScale(0.85f);
            // The icon takes the column after the last level, at 149 × (levelCount % 4) from xPad,
            // centered in a 129-wide slot and shifted 6 to the right. A full last row gives column
            // 0 of the extra row, and 10 levels give column 2 of the row at 496.
            anotherMap.setPosition((xPad + (levelCountForMode % 4) * 149 + (129 - anotherMap.getWidth()) / 2) + 6,
                    lastRowY + 7);
            anotherMap.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (settings.isHardMode()) {
                        ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL_HARD);
                    } else {
                        BaseDialog hardMapDialog = new HardMapDialog(LanguageManager.getInstance().getString("hard_map_description"), 0.9f,
                                null);
                        addActor(hardMapDialog);
                    }
                }
            }));
            levelWidgets.addActor(anotherMap);
        }

        TextureRegion promoBg = Assets.getJewelsBackground();
        addPromoCard(levelWidgets, scaleX, 298, promoBg, "com.cyrira.jewelsancient2", 406, 165);

        promoBg = Assets.loadBackground("backgrounds/pr_com.cyrira.fruitblock.jpg");
        addPromoCard(levelWidgets, scaleX, 100, promoBg, "com.cyrira.fruitblock", 406, 155);

        // The current level is capped at GameConfig.maxLevel before it indexes levelButtons as
        // currentLevel - 1.
        int currentLevel = settings.getCurrentLevel(stage);
        int stageLevelLimit;
        stageLevelLimit = GameConfig.maxLevel;
        if (currentLevel > stageLevelLimit) {
            currentLevel = stageLevelLimit;
        }

        float mapOffsetY = topBg.getHeight() + topEdge.getHeight();
        // Content height covers every row plus the gap and a 40-unit margin: 5 rows give 5 × 198 +
        // 100 + 40 = 1130.
        levelWidgets.setSize(getWidth(), rowCount * rowHeight + rowGap + 40);
        levelMap = new ScrollPane(levelWidgets);
        levelMap.setSize(getWidth(), getHeight() - mapOffsetY);
        root.addActor(levelMap);
        // layout() must run first so that getMaxY reflects the content size.
        levelMap.layout();
        // Moves the current badge toward mid-page; a higher badge y gives a smaller percent, which
        // is nearer the top of the list.
        levelMap.setScrollPercentY(1.0f
                - (levelButtons.get(currentLevel - 1).getY() - getHeight() / 2) / levelMap.getMaxY());
        levelMap.updateVisualScroll();

        TiledBackground bottomNav = new TiledBackground(Assets.getPlayScreenPak().findRegion("booster_bar"), getWidth(),
                120);
        bottomNav.setPosition(0, 0);
        root.addActor(bottomNav);

        Group bottomControls = new Group();
        bottomControls.setPosition(0, 0);
        root.addActor(bottomControls);

        float trophyX = 15;
        ImageButton trophy = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_archievement"), 76, 70);
        trophy.setPosition(trophyX, 0);
        trophy.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).showAchievements();
            }
        }));
        bottomControls.addActor(trophy);

        // The settings button sits 95 to the right of the trophy, and its right edge bounds the
        // title space.
        Actor settingBtn = addSettingsButton(bottomControls, trophy.getX() + 95, 0);
        float titleSpace = getWidth() - 200 - trophyX
                - (settingBtn.getX() + settingBtn.getWidth());
        coinCounter = new CoinCounter();
        coinCounter.setPosition(getWidth() - coinCounter.getWidth() - 5, topEdge.getY() + 0);
        bottomControls.addActor(coinCounter);

        // The mode button appears only once the last level of the current mode is at least 10.
        if (settings.getLastLevel(settings.getCurrentMode()) >= 10) {
            final ImageButton challengeBtn = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_green"), 196, 69);
            challengeBtn.setPosition(getWidth() - challengeBtn.getWidth() - 15, 0);
            bottomControls.addActor(challengeBtn);

            normalModeLabel = new TextLabel("", "button");
            normalModeLabel.setWidth(challengeBtn.getWidth());
            normalModeLabel.setAlignment(1);
            normalModeLabel.setFontScale(0.75f);
            normalModeLabel.setPosition(0, 54);
            challengeBtn.addActor(normalModeLabel);

            challengeModeLabel = new TextLabel("", "button");
            challengeModeLabel.setWidth(challengeBtn.getWidth());
            challengeModeLabel.setAlignment(1);
            challengeModeLabel.setFontScale(0.75f);
            challengeModeLabel.setPosition(0, 28);
            challengeBtn.addActor(challengeModeLabel);
            refreshModeLabels();

            challengeBtn.setClickAction(Actions.run(new Runnable() {

                @Override
                public void run() {
                    BaseDialog challengeDialog = new ChallengeModeDialog();
                    challengeDialog.setCallback(new GameView.Callback() {

                        @Override
                        public void run() {
                            refreshModeLabels();
                        }
                    });
                    addActor(challengeDialog);
                }
            }));
        }

        titleLabel = new TextureImage(Assets.getLevelPak().findRegion("txt_title"));
        titleLabel.setPosition(settingBtn.getX() + settingBtn.getWidth() + (titleSpace - titleLabel.getWidth()) / 2 + 10, 4);

        // While the plus-coin offer is on and UseCoin is at least 500, a reward button takes the
        // title's slot and the title stays hidden until the coins land.
        if (!settings.getBoolean("TurnOffPlusCoin") && settings.getInt("UseCoin") >= 500) {
            titleLabel.setVisible(false);

            final ImageButton rewardBtn = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_reward_coin"));
            rewardBtn.setPosition(
                    settingBtn.getX() + settingBtn.getWidth() + (titleSpace - rewardBtn.getWidth()) / 2,
                    2);
            bottomControls.addActor(rewardBtn);

            rewardBtn.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "level_screen_50_coin");
                    ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                        @Override
                        public void onDeclined() {
                        }

                        @Override
                        public void onAccepted() {
                            // The coin target is the counter's bottom-left, converted to stage
                            // coordinates.
                            Vector2 target = coinCounter.localToStageCoordinates(new Vector2(0, 0));
                            spawnCoinBurst(target.x, target.y, 100, new GameView.Callback() {
                                @Override
                                public void run() {
                                    rewardBtn.remove();
                                    titleLabel.setVisible(true);
                                }
                            });
                            // The flag is saved at once, not when the coins land, so the offer is
                            // gone on the next build even if the page is left mid-animation.
                            settings.putBoolean("TurnOffPlusCoin", true);
                            settings.save();
                        }
                    });
                }
            }));
        }
        bottomControls.addActor(titleLabel);

        if (firstLaunch) {
            ((GameCore) Gdx.app.getApplicationListener()).showRandomSmartWall();
        } else {
            firstLaunch = true;
        }

        // The promo panel is shown only once launch_count reaches 4.
        if (settings.getInt("launch_count") >= 4) {
            PromoPanel promoPanel = new PromoPanel();
            promoPanel.setPosition(getWidth() - promoPanel.getWidth() - 23, 100);
            root.addActor(promoPanel);
        }
    }

    /**
     * Builds the settings drawer: a 76×205 clip sitting 35 above the button holds a group (blur,
     * sound toggle at y = 50, music toggle 15 above it). The group starts one full height below
     * the clip, so it stays hidden until the first press. Returns the gear button, whose position
     * lays out the title.
     */
    private ImageButton addSettingsButton(Group parent, float settingPosX, float settingPosY) {
        ClippedView clipped = new ClippedView();
        final Group buttons;
        clipped.setSize(76, 205);
        clipped.setPosition(settingPosX, settingPosY + 35);
        clipped.setVisible(false);
        parent.addActor(clipped);
        buttons = new Group();
        buttons.setSize(clipped.getWidth(), clipped.getHeight());
        buttons.setPosition(0, -buttons.getHeight());
        clipped.addActor(buttons);
        Actor blur = new TexturedSprite(Assets.getDialogScreenPak().findRegion("blur"));
        blur.setSize(clipped.getWidth(), clipped.getHeight());
        buttons.addActor(blur);
        SoundToggleButton audioButton = new SoundToggleButton(76, 70);
        audioButton.setPosition(0, 50);
        buttons.addActor(audioButton);
        MusicButton musicButton = new MusicButton(76, 70);
        musicButton.setPosition(0, audioButton.getY() + audioButton.getHeight() + 15);
        buttons.addActor(musicButton);

        Actor bg = new TexturedSprite(Assets.getLevelPak().findRegion("btn_setting"));
        bg.setPosition(settingPosX, settingPosY);
        parent.addActor(bg);

        final ImageButton settingBtn = new ImageButton(Assets.getLevelPak().findRegion("setting_icon"), 76, 70);
        settingBtn.setOrigin(38, 38);
        settingBtn.setPosition(settingPosX, settingPosY);
        // The click does nothing; the drawer runs on the press action.
        settingBtn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        }));
        settingBtn.setPressAction(buildOpenSequence(settingBtn, clipped, buttons));
        parent.addActor(settingBtn);

        return settingBtn;
    }

    /**
     * Polls settings every second, starting after 1s and repeating up to 10 more times, for a
     * comma-separated list of newly active levels. A non-empty list is cleared and saved before
     * use, so it is applied once. Each in-range entry unlocks its badge, and the map then scrolls
     * to the last one before the task cancels itself. For example, "3,4" unlocks badges 3 and 4
     * and centers on 4.
     */
    public void restoreProgress() {
        // A call made while a poll is still scheduled does nothing, so only one poll runs at a
        // time.
        if (loadTask != null && loadTask.isScheduled()) {
            return;
        }

        Timer.schedule(loadTask = new Timer.Task() {

            @Override
            public void run() {
                // Any exception, such as an entry that is not an integer, ends this tick silently,
                // and later ticks still run.
                try {
                    String activeLevels = settings.getActiveLevelList();
                    if (!activeLevels.equals("")) {
                        // While the page is hidden, the list is left in settings.
                        if (levelButtons != null) {
                            settings.setActiveLevelList("");
                            settings.save();

                            String[] levelIndexes = activeLevels.split(",");
                            // If no entry is in range, the scroll falls back to level 1.
                            int lastLevel = 1;
                            for (String levelIndex : levelIndexes) {
                                if (!levelIndex.equals("")) {
                                    int parsedLevel = Integer.parseInt(levelIndex);
                                    int index = parsedLevel - 1;
                                    if (index < levelButtons.size()) {
                                        levelButtons.get(index).tryUnlock();
                                        lastLevel = parsedLevel;
                                    }
                                }
                            }

                            if (levelMap != null) {
                                int scrollLevel = lastLevel > levelButtons.size() ? levelButtons.size() : lastLevel;
                                levelMap.layout();
                                levelMap.setScrollPercentY(1.0f
                                        - (levelButtons.get(scrollLevel - 1).getY() - getHeight() / 2) / levelMap.getMaxY());
                                levelMap.updateVisualScroll();
                            }
                            loadTask.cancel();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }, 1, 1, 10);
    }

    @Override
    public void onLoaded() {
        // clear() drops the actors from an earlier build so that a reload does not stack a second
        // map.
        clear();
        ((GameCore) Gdx.app.getApplicationListener()).showBanner();

        sounds.playMusic(SoundManager.BackgroundType.Menu, true);
        stage = 3;

        // Level 1 of the stage is marked active if it is not already.
        if (!settings.getBooleanOr(stage + "_Active1", false)) {
            settings.putBoolean(stage + "_Active1", true);
            settings.save();
        }

        buildLevelMap();
        // Must follow buildLevelMap, because the poll needs levelButtons and levelMap.
        restoreProgress();
    }

    @Override
    protected void onExit() {
        // Exit on this page opens ExitGameDialog over the map instead of switching scenes.
        addActor(new ExitGameDialog());
    }
}

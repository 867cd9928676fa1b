/*
 * Shows a scrollable level-selection map for a chapter, with a bottom bar holding home, settings
 * and free-coin buttons, plus a coin counter. onLoaded clears the stage, starts menu music, sets
 * the chapter to 1, marks its first level active in settings, then calls buildLevelMap to lay out
 * the background, the level badges in rows of three, and the bar. Pressing a badge stores the
 * chosen level and mode, then switches to the mission scene. The free-coin button plays a rewarded
 * video; if the player accepts, flyCoins animates coins into the counter and credits them.
 */
package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import app.dialogs.ExitGameDialog;
import app.dialogs.MessageDialog;
import app.game.GameView;

import game.scene.Assets;

import game.board.ClippedView;
import game.board.CoinCounter;
import game.board.HardLevelBadge;
import game.board.ImageButton;
import game.board.MusicButton;
import game.board.SoundToggleButton;
import game.board.TextureImage;
import game.board.TexturedSprite;
import game.board.TiledBackground;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.ArrayList;

public class HardStagePage extends BasePage {

    public HardStagePage() {
        super();
        ((GameCore) Gdx.app.getApplicationListener()).setScreenName("Page_LevelHardStage");
    }

    /**
     * Set in onLoaded before buildLevelMap reads it for every settings lookup.
     */
    private int chapter;


    private CoinCounter coinCounter;
    private TextureImage titleLabel;

    private float touchX = 0, touchY = 0;


    /**
     * Adds a layer with a full-page blurred backdrop and ten coins around the centre. Each coin
     * pops in, waits, flies to (x, y) and then removes itself. The credit happens only once, on
     * the coin whose removal leaves the backdrop as the only child. At that point the layer is
     * removed, coinValue is added and saved, the counter is refreshed and onFinished runs.
     */
    private void flyCoins(final float x, final float y, final int coinValue, final GameView.Callback onFinished) {
        final Group uiLayer = new Group();
        addActor(uiLayer);

        TextureImage bg = new TextureImage(Assets.getDialogScreenPak().findRegion("blur"));
        bg.setSize(getWidth(), getHeight());
        uiLayer.addActor(bg);
        final float centerX = getWidth() / 2.0F;
        final float centerY = getHeight() / 2.0F;
        for (int i = 0; i < 10; i++) {
            final TextureImage coin = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"));
            // Origin alignment 1 is Align.center, so each coin scales about its middle.
            coin.setOrigin(1);
            coin.setScale(0.1F);
            // random(-3, 3) is inclusive, which gives offsets from -150 to 150 in steps of 50 (for
            // example, -2 gives -100). Two coins may land on the same spot.
            final int deltaX = MathUtils.random(-3, 3) * 50;
            final int deltaY = MathUtils.random(-3, 3) * 50;
            coin.setPosition(centerX + deltaX, centerY + deltaY);
            uiLayer.addActor(coin);

            coin.addAction(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
                    Actions.delay(0.5f),
                    Actions.moveTo(x, y, 0.4f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coin.remove();
                            sounds.playSound(SoundManager.SoundEffect.GetCoin);
                            // only the backdrop is left once the last coin has arrived
                            if (uiLayer.getChildren().size == 1) {
                                uiLayer.remove();
                                settings.addCoin(coinValue);
                                settings.save();
                                coinCounter.setCount(settings.getCoin());
                                if (onFinished != null)
                                    onFinished.run();
                            }
                        }
                    })
            ));
        }
    }

    /**
     * Disables the button, then spins it 360 degrees over 0.7 s while making the clip visible and
     * sliding the panel up from below to (0, 0). When the spin ends, the button is re-enabled and
     * the flip-back sequence becomes its next press action, so presses alternate between opening
     * and closing. Keeping the button untouchable during the spin stops a second press from
     * starting an overlapping sequence.
     */
    private SequenceAction buildFlipFrontSequence(final ImageButton button, final Group clip, final Group panel) {
        return new SequenceAction(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setTouchable(Touchable.disabled);
                    }
                }),
                Actions.parallel(Actions.rotateBy(360, 0.7f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                clip.setVisible(true);
                                panel.addAction(Actions.moveTo(0, 0, 0.7f));
                            }
                        })
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setTouchable(Touchable.enabled);
                        button.setPressAction(buildFlipBackSequence(button, clip, panel));
                    }
                })
        );
    }

    /**
     * The panel slides down by its own height, and the clip is hidden only at the end of that
     * slide, so the panel stays visible while it leaves. The flip-front sequence then becomes the
     * next press action.
     */
    private SequenceAction buildFlipBackSequence(final ImageButton button, final Group clip, final Group panel) {
        return new SequenceAction(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setTouchable(Touchable.disabled);
                    }
                }),
                Actions.parallel(Actions.rotateBy(-360, 0.7f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        panel.addAction(Actions.sequence(Actions.moveTo(0, -panel.getHeight(), 0.7f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                clip.setVisible(false);
                            }
                        })));
                    }
                })),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setTouchable(Touchable.enabled);
                        button.setPressAction(buildFlipFrontSequence(button, clip, panel));
                    }
                })
        );
    }

    private void buildLevelMap() {
        Group root = new Group();
        root.setPosition(0, 0);
        addActor(root);

        float screenWidth = getWidth();
        float screenHeight = getHeight();

        Actor backgroundImage = new TexturedSprite(Assets.getLevelBackground());
        backgroundImage.setSize(800, 1344);
        // The 800x1344 background is centred on the page. At the minimum 640x1066 size, it is
        // placed at (-80, -139).
        backgroundImage.setPosition(-(800 - screenWidth) / 2f, -(1344 - screenHeight) / 2f);
        root.addActor(backgroundImage);

        Actor ceilingJungle = new TexturedSprite(Assets.getLevelPak().findRegion("top_bg"));
        ceilingJungle.setSize(screenWidth, ceilingJungle.getHeight());
        ceilingJungle.setPosition(0, screenHeight - ceilingJungle.getHeight());
        root.addActor(ceilingJungle);

        Actor ceiling = new TiledBackground(Assets.getLevelPak().findRegion("top"), screenWidth, 47);
        ceiling.setPosition(0, ceilingJungle.getY() - ceiling.getHeight());
        root.addActor(ceiling);

        int baseMapWidth = 640;
        int baseStageHeight =  100;
        int baseStageSize = 212;
        // Centres the 640-wide layout. The offset is 0 at the minimum width and 80 at width 800;
        // torches and badges are placed relative to it.
        float leftOffset = (screenWidth - baseMapWidth) / 2f;

        root.addActor(PlayScreen.createTorch(leftOffset + 320, 870));
        root.addActor(PlayScreen.createTorch(leftOffset + 10, 160));
        root.addActor(PlayScreen.createTorch(leftOffset + 641 - 40, 610));
        root.addActor(PlayScreen.createTorch(leftOffset + 320, 410));


        final Group zoneGroup = new Group();
        float badgeLeft = leftOffset - 7;
        int levelCount = settings.getLevelCount(chapter);
        final ArrayList<HardLevelBadge> badges = new ArrayList<>(levelCount);
        // Row count is levelCount divided by 3, rounded up. For example, 10 levels give 3 + 1 = 4
        // rows.
        int rowCount = levelCount / 3 + (levelCount % 3 == 0 ? 0 : 1);
        for (int levelNumber = 1; levelNumber <= levelCount; levelNumber++) {
            int row = (levelNumber - 1) / 3;
            int col = (levelNumber - 1) % 3;
            boolean enabled = settings.isLevelActive(chapter, levelNumber);
            int finishedStars = settings.getStarAt(chapter, levelNumber);
            final int level = levelNumber;
            // Level 1 is always enabled, whatever the saved state says.
            if (level <= 1) {
                enabled = true;
            }
            // Row 0 sits highest, and rows are 286 units apart (a 212 badge plus a 74 gap). With 4
            // rows, level 1 is at y = 100 + 3 * 286 = 958 and level 10 is at y = 100.
            final float y = baseStageHeight + (rowCount - 1 - row) * (baseStageSize + 74);

            // One brick strip is drawn per row, 24 units below the badge line.
            if (col == 0) {
                TiledBackground brickFill = new TiledBackground(Assets.getLevelPak().findRegion("brick2"), screenWidth, 47);
                brickFill.setPosition(0, y - 24);
                zoneGroup.addActor(brickFill);
            }

            final HardLevelBadge btnLevel = new HardLevelBadge(level, finishedStars, enabled);
            badges.add(btnLevel);
            // Columns sit at badgeLeft, badgeLeft + 212 and badgeLeft + 424.
            btnLevel.setPosition(col * baseStageSize + badgeLeft, y);
            zoneGroup.addActor(btnLevel);

            btnLevel.bindPressAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The level count is read again at press time, and a timed message is shown
                    // beside the badge when the level lies beyond it.
                    if (level > settings.getLevelCount(chapter)) {
                        MessageDialog checkDlg = new MessageDialog(LanguageManager.getInstance().getString("problem_game_level"), 0, 0);
                        checkDlg.disableBlur();
                        checkDlg.setPosition(160, y + 100);
                        checkDlg.scheduleDismiss();
                        zoneGroup.addActor(checkDlg);

                    } else {
                        settings.setCurrentLevel(chapter, level);
                        settings.setCurrentMode(chapter);
                        settings.save();
                        GameCore game = (GameCore) Gdx.app.getApplicationListener();
                        game.getSceneSwitcher().switchScene(SceneSwitcher.SceneType.ONE_MISSION);

                    }
                }
            }));
        }

        int targetLevel = settings.getCurrentLevel(chapter);
        // Caps the scroll target so badges.get never indexes past the last badge built.
        if (targetLevel > settings.getLevelCount(chapter)) targetLevel = settings.getLevelCount(chapter);

        // Height covers every row, the 100 base offset and 40 extra units. For example, 4 rows
        // give 4 * 286 + 140 = 1284.
        zoneGroup.setSize(getWidth(), rowCount * (baseStageSize + 74) + baseStageHeight + 40);

        final ScrollPane scrollView = new ScrollPane(zoneGroup);
        scrollView.setSize(getWidth(), getHeight() - 127);
        root.addActor(scrollView);
        // layout must run first so that getMaxY is known when the scroll percent is computed.
        scrollView.layout();
        // Scroll percent 0 is the top of the pane while badge y counts from the bottom, hence the
        // 1 minus. Example with 4 rows on a 1066-tall page: maxY = 1284 - 939 = 345. Level 1 at y
        // = 958 gives 1 - 425/345 = -0.23, and level 10 gives about 2.26. The pane clamps these to
        // the top and bottom.
        scrollView.setScrollPercentY(1 - (badges.get(targetLevel - 1).getY() - getHeight() / 2f) / scrollView.getMaxY());
        // Jumps straight to the new scroll position instead of animating there.
        scrollView.updateVisualScroll();

        // The bar and tabGroup are added after the scroll pane, so they draw over it and receive
        // touches before it.
        final Actor bar = new TiledBackground(Assets.getPlayScreenPak().findRegion("booster_bar"), getWidth(), 120);
        bar.setPosition(0, 0);
        root.addActor(bar);

        final Group tabGroup = new Group();
        tabGroup.setPosition(0, 0);
        root.addActor(tabGroup);

        final ImageButton btnBack = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_home"), 76, 70);
        btnBack.setPosition(15, 0);
        tabGroup.addActor(btnBack);
        btnBack.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameCore game = (GameCore) Gdx.app.getApplicationListener();
                game.getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
            }
        }));

        Actor setting = createSettingButton(tabGroup, btnBack.getX() + 95, 0);

        final ImageButton btnFreeGift = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_reward_coin"));
        btnFreeGift.setPosition(setting.getX() + 95, 0);
        tabGroup.addActor(btnFreeGift);
        btnFreeGift.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).
                        logAnalyticsEvent("my_ads", "video_reward", "level_screen_50_coin");
                GameCore game = (GameCore) Gdx.app.getApplicationListener();
                game.showRewardedVideo(new GameView.ConfirmListener() {
                    @Override
                    public void onDeclined() {

                    }

                    @Override
                    public void onAccepted() {
                        // Converts the counter's bottom-left corner into stage coordinates, which
                        // are the coordinates flyCoins moves coins in.
                        Vector2 p = coinCounter.localToStageCoordinates(new Vector2(0, 0));
                        flyCoins(p.x, p.y, 100, new GameView.Callback() {
                            @Override
                            public void run() {
                                btnFreeGift.remove();
                                titleLabel.setVisible(true);
                            }
                        });
                        // The flag is saved right after the fly animation starts, not when it
                        // ends.
                        settings.putBoolean("TurnOffPlusCoin", true);
                        settings.save();
                    }
                });
            }
        }));

        coinCounter = new CoinCounter();
        // The counter is right-aligned with a 5-unit margin, at the bottom edge of the top ceiling
        // strip.
        coinCounter.setPosition(getWidth() - coinCounter.getWidth() - 5, ceiling.getY() + 0);
        tabGroup.addActor(coinCounter);

        titleLabel = new TextureImage(Assets.getLevelPak().findRegion("txt_title"));
        float remImgWidth = getWidth() - (btnFreeGift.getX() + btnFreeGift.getWidth());
        // The title is centred in the space to the right of the free-gift button.
        titleLabel.setPosition(btnFreeGift.getX() + btnFreeGift.getWidth() + (remImgWidth - titleLabel.getWidth()) / 2, 4);
        tabGroup.addActor(titleLabel);


        GameCore game = (GameCore) Gdx.app.getApplicationListener();
        game.showRandomSmartWall();
    }

    /**
     * Builds a 205-tall clipped panel 35 units above the button row, hidden at first. Its content
     * group starts one full height below, so the clip hides it until the flip sequence slides it
     * to (0, 0). The sound toggle sits at y = 50, with the music button 15 units above it.
     */
    private ImageButton createSettingButton(Group tabGroup, float x, float y) {
        final ClippedView settingGroup = new ClippedView();
        settingGroup.setSize(76, 35 + 135 + 35);
        settingGroup.setPosition(x, 35 + y);
        settingGroup.setVisible(false);
        tabGroup.addActor(settingGroup);

        final Group backGr = new Group();
        backGr.setSize(settingGroup.getWidth(), settingGroup.getHeight());
        backGr.setPosition(0, -backGr.getHeight());
        settingGroup.addActor(backGr);

        Actor setting_bg = new TexturedSprite(Assets.getDialogScreenPak().findRegion("blur"));
        setting_bg.setSize(settingGroup.getWidth(), settingGroup.getHeight());
        backGr.addActor(setting_bg);

        final Actor mute = new SoundToggleButton(76, 70);
        mute.setPosition(0, 35 + 15);
        backGr.addActor(mute);

        final Actor music = new MusicButton(76, 70);
        music.setPosition(0, mute.getY() + mute.getHeight() + 15);
        backGr.addActor(music);

        // A static backing image sits under the icon button, which rotates about (38, 38) during
        // the flip.
        Actor setting_it = new TexturedSprite(Assets.getLevelPak().findRegion("btn_setting"));
        setting_it.setPosition(x, y);
        tabGroup.addActor(setting_it);

        final ImageButton setting_down = new ImageButton(Assets.getLevelPak().findRegion("setting_icon"), 76, 70);
        setting_down.setOrigin(38, 38);
        setting_down.setPosition(x, y);
        tabGroup.addActor(setting_down);

        // The click action is empty; opening and closing are driven only by the press action.
        setting_down.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {

            }
        }));

        setting_down.setPressAction(buildFlipFrontSequence(setting_down, settingGroup, backGr));
        return setting_down;
    }

    @Override
    public void onLoaded() {
        // Clearing first means a repeated onLoaded rebuilds the map without duplicate actors.
        clear();
        GameCore game = (GameCore) Gdx.app.getApplicationListener();
        game.showBanner();

        sounds.playMusic(SoundManager.BackgroundType.Menu, true);
        chapter = 1;
        // For chapter 1, the key is "1_Active1".
        boolean firstLevelActive = settings.getBooleanOr(chapter + "_Active1", false);
        if (!firstLevelActive) {
            settings.putBoolean(chapter + "_Active1", true);
            settings.save();
        }
        buildLevelMap();
    }

    @Override
    protected void onExit() {
        // Reached through handleBack only when no dialog is open on the stage.
        addActor(new ExitGameDialog());
    }
}

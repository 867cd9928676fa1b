package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import app.dialogs.ExitDialog;
import app.dialogs.MessageDialog;
import app.game.GameView;

import assets.Assets;

import game.board.ClippedView;
import game.board.CoinCounter2;
import game.board.HardLevelBadge;
import game.board.ImageButton;
import game.board.MusicButton;
import game.board.SoundToggleButton;
import game.board.TextureImage;
import game.board.TexturedSprite;
import game.board.TiledBackground;

import h6.g_2;
import h6.m_2;

import j5.i_2;

import k6.f_2;
import k6.j_2;
import k6.r_2;

import l6.b0_2;
import l6.z0_2;

import m6.k_2;

import java.util.ArrayList;

public class HardStagePage extends BasePage {

    public HardStagePage() {
        super();
        ((GameCore) i_2.a.o()).setScreenName("Page_LevelHardStage");
    }

    private int chapter;


    private CoinCounter2 coinCounter;
    private TextureImage titleLabel;

    private float touchX = 0, touchY = 0;


    /**
     * Shows ten coins over a blurred backdrop that fly to (x, y); the coin value is credited once,
     * after the last coin lands.
     */
    private void flyCoins(final float x, final float y, final int coinValue, final GameView.Runnable2 onFinished) {
        final j_2 uiLayer = new j_2();
        R(uiLayer);

        TextureImage bg = new TextureImage(Assets.getCommonAtlas().l("blur"));
        bg.v0(j0(), g0());
        uiLayer.K0(bg);
        final float centerX = j0() / 2.0F;
        final float centerY = g0() / 2.0F;
        for (int i = 0; i < 10; i++) {
            final TextureImage coin = new TextureImage(Assets.getCommonAtlas().l("coin"));
            coin.o0(1);
            coin.t0(0.1F);
            // Offsets are multiples of 50 between -150 and 150, scattering coins on a 7x7 grid
            // around the center.
            final int deltaX = g_2.n(-3, 3) * 50;
            final int deltaY = g_2.n(-3, 3) * 50;
            coin.q0(centerX + deltaX, centerY + deltaY);
            uiLayer.K0(coin);

            coin.j(b0_2.F(
                    b0_2.A(1.2f, 1.2f, 0.5f, h6.f_2.Q),
                    b0_2.e(0.5f),
                    b0_2.k(x, y, 0.4f),
                    b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            coin.b0();
                            tracker.playSound(SoundManager.SoundEffect.GetCoin);
                            // only the backdrop is left once the last coin has arrived
                            if (uiLayer.X0().c == 1) {
                                uiLayer.b0();
                                // Credited, saved and shown only here, so the reward is applied
                                // once no matter how many coins fly.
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
     * Flip-open: disables the button, spins 360 degrees while the panel slides into view, then
     * re-enables it and sets the next press to flip back.
     */
    private z0_2 buildFlipFrontSequence(final ImageButton button, final j_2 front, final j_2 back) {
        z0_2 sequence = new z0_2(
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // Disabled during the animation so a second press cannot start an
                        // overlapping sequence.
                        button.x0(r_2.disabled);
                    }
                }),
                b0_2.n(b0_2.r(360, 0.7f),
                        b0_2.v(new Runnable() {
                            @Override
                            public void run() {
                                front.z0(true);
                                back.j(b0_2.k(0, 0, 0.7f));
                            }
                        })
                ),
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        button.x0(r_2.enabled);
                        // Each sequence installs its opposite, so presses alternate open and
                        // close.
                        button.setPressAction(buildFlipBackSequence(button, front, back));
                    }
                })
        );
        return sequence;
    }

    private z0_2 buildFlipBackSequence(final ImageButton button, final j_2 front, final j_2 back) {
        z0_2 backSequence = new z0_2(
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        button.x0(r_2.disabled);
                    }
                }),
                b0_2.n(b0_2.r(-360, 0.7f), b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // Panel slides back below its origin before the clip group is hidden, so
                        // it vanishes only once out of view.
                        back.j(b0_2.D(b0_2.k(0, -back.y(), 0.7f), b0_2.v(new Runnable() {
                            @Override
                            public void run() {
                                front.z0(false);
                            }
                        })));
                    }
                })),
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        button.x0(r_2.enabled);
                        button.setPressAction(buildFlipFrontSequence(button, front, back));
                    }
                })
        );
        return backSequence;
    }

    private void buildLevelMap() {
        j_2 root = new j_2();
        root.q0(0, 0);
        R(root);

        float screenWidth = j0();
        float screenHeight = g0();

        f_2 backgroundImage = new TexturedSprite(Assets.getBackground());
        backgroundImage.v0(800, 1344);
        // Centers the 800x1344 background; a 640-wide screen gives x = -80.
        backgroundImage.q0(-(800 - screenWidth) / 2f, -(1344 - screenHeight) / 2f);
        root.K0(backgroundImage);

        f_2 ceilingJungle = new TexturedSprite(Assets.getLevelAtlas().l("top_bg"));
        ceilingJungle.v0(screenWidth, ceilingJungle.y());
        ceilingJungle.q0(0, screenHeight - ceilingJungle.y());
        root.K0(ceilingJungle);

        f_2 ceiling = new TiledBackground(Assets.getLevelAtlas().l("top"), screenWidth, 47);
        ceiling.q0(0, ceilingJungle.M() - ceiling.y());
        root.K0(ceiling);

        int baseMapWidth = 640;
        int baseStageHeight =  100;
        int baseStageSize = 212;
        // Centers the 640-wide level layout; an 800-wide screen gives 80.
        float leftOffset = (screenWidth - baseMapWidth) / 2f;

        root.K0(PlayScreen.createTorch(leftOffset + 320, 870));
        root.K0(PlayScreen.createTorch(leftOffset + 10, 160));
        root.K0(PlayScreen.createTorch(leftOffset + 641 - 40, 610));
        root.K0(PlayScreen.createTorch(leftOffset + 320, 410));


        final j_2 zoneGroup = new j_2();
        float timer = leftOffset - 7;
        int targetLevelCode = settings.getModeCode(chapter);
        final ArrayList<HardLevelBadge> badges = new ArrayList<>(targetLevelCode);
        // Rows of three, rounded up: 7 levels give 3 rows.
        int LevelsCode = targetLevelCode / 3 + (targetLevelCode % 3 == 0 ? 0 : 1);
        for (int levelNumber = 1; levelNumber <= targetLevelCode; levelNumber++) {
            int row = (levelNumber - 1) / 3;
            int col = (levelNumber - 1) % 3;
            boolean enabled = settings.isLevelActive(chapter, levelNumber);
            int finishedStars = settings.getStarAt(chapter, levelNumber);
            final int level = levelNumber;
            // Level 1 is always playable whatever the saved state says.
            if (level <= 1) {
                enabled = true;
            }
            // Rows fill top-down: row 0 gets the greatest y. With 3 rows, row 0 sits at 100 + 2 *
            // 286 = 672.
            final float y = baseStageHeight + (LevelsCode - 1 - row) * (baseStageSize + 74);

            // One brick strip per row, placed behind the first badge.
            if (col == 0) {
                TiledBackground brickFill = new TiledBackground(Assets.getLevelAtlas().l("brick2"), screenWidth, 47);
                brickFill.q0(0, y - 24);
                zoneGroup.K0(brickFill);
            }

            final HardLevelBadge btnLevel = new HardLevelBadge(level, finishedStars, enabled);
            badges.add(btnLevel);
            btnLevel.q0(col * baseStageSize + timer, y);
            zoneGroup.K0(btnLevel);

            btnLevel.bindPressAction(b0_2.v(new Runnable() {
                @Override
                public void run() {
                    // The limit is read again at press time, since it may have changed after the
                    // map was built.
                    if (level > settings.getModeCode(chapter)) {
                        MessageDialog checkDlg = new MessageDialog(LanguageManager.getInstance().getString("problem_game_level"), 0, 0);
                        checkDlg.prepare();
                        checkDlg.q0(160, y + 100);
                        checkDlg.show();
                        zoneGroup.K0(checkDlg);

                    } else {
                        settings.setCurrentLevel(chapter, level);
                        settings.setCurrentMode(chapter);
                        settings.save();
                        GameCore game = (GameCore) i_2.a.o();
                        game.getLoadingScreen().switchScene(SceneSwitcher.SceneType.ONE_MISSION);

                    }
                }
            }));
        }

        int targetLevel = settings.getCurrentLevel(chapter);
        // Clamped so the badge lookup below stays inside the list; a current level of 0 or less
        // would still fail.
        if (targetLevel > settings.getModeCode(chapter)) targetLevel = settings.getModeCode(chapter);

        // Height covers every row plus the bottom margin and 40 extra, so the top row can scroll
        // into view.
        zoneGroup.v0(j0(), LevelsCode * (baseStageSize + 74) + baseStageHeight + 40);

        final k_2 scrollView = new k_2(zoneGroup);
        scrollView.v0(j0(), g0() - 127);
        root.K0(scrollView);
        // The layout pass comes first so the scroll range is known before the scroll position is
        // set from it.
        scrollView.j1();
        // Scrolls so the current level's badge sits near mid-screen.
        scrollView.E1(1 - (badges.get(targetLevel - 1).M() - g0() / 2f) / scrollView.t1());
        scrollView.J1();

        final f_2 bar = new TiledBackground(Assets.getGameAtlas().l("booster_bar"), j0(), 120);
        bar.q0(0, 0);
        root.K0(bar);

        final j_2 tabGroup = new j_2();
        tabGroup.q0(0, 0);
        root.K0(tabGroup);

        final ImageButton btnBack = new ImageButton(Assets.getCommonAtlas().l("btn_home"), 76, 70);
        btnBack.q0(15, 0);
        tabGroup.K0(btnBack);
        btnBack.setClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                GameCore game = (GameCore) i_2.a.o();
                game.getLoadingScreen().switchScene(SceneSwitcher.SceneType.LEVEL);
            }
        }));

        f_2 setting = createSettingButton(tabGroup, btnBack.K() + 95, 0);

        final ImageButton btnFreeGift = new ImageButton(Assets.getCommonAtlas().l("btn_reward_coin"));
        btnFreeGift.q0(setting.K() + 95, 0);
        tabGroup.K0(btnFreeGift);
        btnFreeGift.setClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                ((GameCore) i_2.a.o()).
                        logAnalyticsEvent("my_ads", "video_reward", "level_screen_50_coin");
                GameCore game = (GameCore) i_2.a.o();
                game.showRewardedVideo(new GameView.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss() {
                        // Converts the counter's origin into this page's coordinates so coins fly
                        // to where it is drawn.
                        m_2 p = coinCounter.W(new m_2(0, 0));
                        flyCoins(p.b, p.c, 100, new GameView.Runnable2() {
                            @Override
                            public void run() {
                                btnFreeGift.b0();
                                titleLabel.z0(true);
                            }
                        });
                        // Saved at once, before the coins land.
                        settings.putBoolean("TurnOffPlusCoin", true);
                        settings.save();
                    }
                });
            }
        }));

        coinCounter = new CoinCounter2();
        coinCounter.q0(j0() - coinCounter.J() - 5, ceiling.M() + 0);
        tabGroup.K0(coinCounter);

        titleLabel = new TextureImage(Assets.getLevelAtlas().l("txt_title"));
        float remImgWidth = j0() - (btnFreeGift.K() + btnFreeGift.J());
        // Centers the title in the width left right of the gift button.
        titleLabel.q0(btnFreeGift.K() + btnFreeGift.J() + (remImgWidth - titleLabel.J()) / 2, 4);
        tabGroup.K0(titleLabel);


        GameCore game = (GameCore) i_2.a.o();
        game.showRandomSmartWall();
    }

    private ImageButton createSettingButton(j_2 tabGroup, float x, float y) {
        final ClippedView settingGroup = new ClippedView();
        // Clip area of 205 holds the panel with both toggles; anything outside it is hidden.
        settingGroup.v0(76, 35 + 135 + 35);
        settingGroup.q0(x, 35 + y);
        settingGroup.z0(false);
        tabGroup.K0(settingGroup);

        final j_2 backGr = new j_2();
        backGr.v0(settingGroup.J(), settingGroup.y());
        // Panel starts fully below the clip area, so it is hidden until the flip animation slides
        // it up to 0.
        backGr.q0(0, -backGr.y());
        settingGroup.K0(backGr);

        f_2 setting_bg = new TexturedSprite(Assets.getCommonAtlas().l("blur"));
        setting_bg.v0(settingGroup.J(), settingGroup.y());
        backGr.K0(setting_bg);

        final f_2 mute = new SoundToggleButton(76, 70);
        mute.q0(0, 35 + 15);
        backGr.K0(mute);

        final f_2 music = new MusicButton(76, 70);
        music.q0(0, mute.M() + mute.y() + 15);
        backGr.K0(music);

        f_2 setting_it = new TexturedSprite(Assets.getLevelAtlas().l("btn_setting"));
        setting_it.q0(x, y);
        tabGroup.K0(setting_it);

        final ImageButton setting_down = new ImageButton(Assets.getLevelAtlas().l("setting_icon"), 76, 70);
        // Pivot at the center of the 76x70 button so it spins in place.
        setting_down.n0(38, 38);
        setting_down.q0(x, y);
        tabGroup.K0(setting_down);

        setting_down.setClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {

            }
        }));

        // The press action drives the flip; the click action above does nothing.
        setting_down.setPressAction(buildFlipFrontSequence(setting_down, settingGroup, backGr));
        return setting_down;
    }

    @Override
    public void onLoaded() {
        X();
        GameCore game = (GameCore) i_2.a.o();
        game.showBanner();

        tracker.playMusic(SoundManager.BackgroundType.Menu, true);
        chapter = 1;
        // Chapter is fixed at 1; the "_Active1" flag is written once and only saved when it
        // changes.
        boolean isCompleted = settings.getBooleanOr(chapter + "_Active1", false);
        if (!isCompleted) {
            settings.putBoolean(chapter + "_Active1", true);
            settings.save();
        }
        buildLevelMap();
    }

    @Override
    protected void onExit() {
        R(new ExitDialog());
    }
}

package app.dialogs;

import static l6.Actions.runAction;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import app.game.GameView;
import app.game.LevelManager;
import app.play.PlayScreen;
import com.cyrira.ru.jewelsancienttemple.MyGameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import h6.RandomUtil;
import k6.Actor;
import j5.AppContainer;
import t7.Assets;

/**
 * Shown when a level is failed; records the failure and offers retry, quit, a video booster, and
 * possibly a skip to the next level.
 */
public class GameOverDialog extends BaseDialog {
    private PlayScreen playScreen;

    public GameOverDialog(PlayScreen playScreen) {
        this.playScreen = playScreen;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        // Timers are paused while the dialog is up.
        playScreen.pauseTimers();
        soundManager.playSound(SoundManager.SoundEffect.GameOverBg);
        soundManager.playSound(SoundManager.SoundEffect.MatchFail);

        Actor title = new TexturedSprite(Assets.getInstance().getRegion("dlg_title"));
        title.setPosition(139, 498);
        content.addActor(title);

        Actor model = new TextureImage(Assets.getInstance().getRegion("model_fail"));
        model.setPosition(title.getX() + (title.getWidth() - model.getWidth()) / 2f, title.getY() + title.getHeight() - 5);
        content.addActorAfter(title, model);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("dlg_title_you_fail"), "fntTitle");
        lblTitle.setLabelWidth(title.getWidth()-30);
        lblTitle.setAlignment(4);
        lblTitle.setFontScale(0.55f);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        content.addActor(lblTitle);

        Actor panel = new TexturedSprite(Assets.getInstance().getRegion("box_mission"));
        panel.setPosition(-80, 300);
        content.addActor(panel);

        TextLabel lblMsg = new TextLabel(LanguageManager.getInstance().getString("game_over_retry"), "dialog_text");
        lblMsg.setLabelWidth(panel.getWidth()-30);
        lblMsg.setPosition(panel.getX()+15,panel.getY()+50);
        lblMsg.setAlignment(1);
        lblMsg.setFontScale(0.9f);
        content.addActor(lblMsg);



        LevelManager level = playScreen.getLevelData();
        int modeIndex = LevelManager.GameMode.toIndex(level.mode);
        // The fail count rises on every game over, regardless of any count the out-of-moves dialog
        // already added.
        int fail = settings.getIntOr(modeIndex +"_Fail" +level.level, 0);
        fail++;
        settings.putInt(modeIndex +"_Fail" +level.level, fail);
        // pass counts game overs on this level and is saved back after the pass-level check.
        int pass = settings.getInt(modeIndex +"_PassLevel" +level.level);
        pass++;

        if (settings.isChallengeMode()) {
            // If recordFailChallenge returns true, a confirm dialog is added on top, and
            // confirming restarts the level.
            if (settings.recordFailChallenge(level.level)) {
                ChallengeModeDialog2 challengeModeDialog2 = new ChallengeModeDialog2(level);
                challengeModeDialog2.setOnConfirm(new GameView.Runnable2() {
                    @Override
                    public void run() {
                        animateOut(runAction(new Runnable() {
                            @Override
                            public void run() {
                                close();
                                playScreen.startLevel();
                            }
                        }));
                    }
                });
                addActor(challengeModeDialog2);
            }
        }

        // Only in mode index 3, after at least 4 game overs, when the next level is still locked
        // and below the mode code, is a skip offered.
        if (modeIndex == 3
                && !settings.isLevelActive(modeIndex, level.level + 1)
                && pass >= 4
                && level.level < settings.getModeCode(modeIndex)) {
            // Clamps pass at 4 so the counter does not keep growing once the skip threshold is
            // reached.
            pass = 4;
            PassLevelDialog panelPassLevel = new PassLevelDialog(playScreen);
            panelPassLevel.setPosition((640-panelPassLevel.getWidth())/2f, 50);
            content.addActor(panelPassLevel);
            panelPassLevel.setCallback(new GameView.Runnable2() {
                @Override
                public void run() {
                    soundManager.playSound(SoundManager.SoundEffect.GetCoin);
                    int modeCode = settings.getCurrentMode();

                    LevelManager level = playScreen.getLevelData();
                    ((MyGameCore) AppContainer.app.getApplicationListener()).updateLastLevel(modeCode, level.level + 1);
                    // Unlocks the next level and makes it current, so startLevel() below loads it.
                    settings.setLevelActive(modeCode, level.level + 1);
                    settings.setCurrentLevel(LevelManager.GameMode.toIndex(level.mode), level.level + 1);
                    settings.putBoolean("IsNextLevel", true);
                    settings.save();

                    animateOut(runAction(new Runnable() {
                        @Override
                        public void run() {
                            close();
                            playScreen.startLevel();
                        }
                    }));

                }
            });
        }
        settings.putInt(modeIndex +"_PassLevel" +level.level, pass);
        settings.save();

        ImageButton btnBooster = new ImageButton(Assets.getInstance().getRegion("btn_reward_booster"));
        float x = (640 - btnBooster.getWidth()) / 2;
        float y = 193;
        btnBooster.setPosition(x, y+7.5f);

        // Picks 1, 2 or 3; each case needs a region, or path stays null.
        final int boosterType = RandomUtil.randomInt(1, 3);
        String path = null;
        switch(boosterType) {
            case 1:
                path = "bomb";
                break;
            case 2:
                path = "collect_fruit";
                break;
            case 3:
                path = "thunder";
                break;
        }
        Actor model2 = new TextureImage(Assets.getInstance().getRegion(path));
        model2.setPosition(90, 5);
        model2.setOrigin(12);
        model2.setScale(0.75f);
        btnBooster.addActor(model2);
        content.addActor(btnBooster);

        btnBooster.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "game_over_booster");

                ((MyGameCore) AppContainer.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        btnBooster.setVisible(false);
                        // The booster is granted on dismissal of the video, not on confirm.
                        playScreen.useFreeBooster(boosterType);
                    }
                });
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getInstance().getRegion("btn_no"));
        x = 112;
        y = 193;
        btnNo.setPosition(x, y);
        content.addActor(btnNo);
        btnNo.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ((MyGameCore) AppContainer.app.getApplicationListener()).getLoadingScreen().switchScene(SceneSwitcher.SceneType.LEVEL);
                    }
                }));
            }
        }));

        ImageButton btnYes = new ImageButton(Assets.getInstance().getRegion("btn_yes_game_over"));
        // The yes button mirrors the no button across the booster: its gap to the booster equals
        // the no button's gap.
        x = btnBooster.getX()+btnBooster.getWidth()+ btnBooster.getX() - btnNo.getX() - btnNo.getWidth();
        btnYes.setPosition(x, y);
        content.addActor(btnYes);
        btnYes.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ((MyGameCore) AppContainer.app.getApplicationListener()).onExit();
                        playScreen.startLevel();
                    }
                }));
            }
        }));

    }

    @Override
    protected void onClose() {
        // onClose goes to the level scene; a null playScreen skips the switch.
        if (playScreen != null) {
            ((MyGameCore) AppContainer.app.getApplicationListener()).getLoadingScreen().switchScene(SceneSwitcher.SceneType.LEVEL);
        }
    }
}

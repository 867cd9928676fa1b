/*
 * Builds the dialog shown when a level is lost on a PlayScreen. Building it pauses the screen's
 * timers, plays the fail sounds and updates per-level fail and pass counters in playerData, keyed
 * by mode index and level. In challenge mode it may stack a LeaveChallengeModeDialog. In mode
 * index 3 it may offer a PassLevelDialog that unlocks the next level. It then shows three buttons.
 * The middle one grants a random booster after a rewarded video. No returns to the level scene and
 * Yes restarts the level.
 */
package app.dialogs;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.audio.SoundManager;
import app.game.GameView;
import app.game.LevelManager;
import app.play.PlayScreen;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;

public class GameOverDialog extends BaseDialog {
    /**
     * Used for pausing timers, reading the level, restarting it and applying a free booster, so it
     * must be non-null whenever buildContent runs.
     */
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
        playScreen.pauseTimers();
        sounds.playSound(SoundManager.SoundEffect.GameOverBg);
        sounds.playSound(SoundManager.SoundEffect.MatchFail);

        Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
        title.setPosition(139, 498);
        contentLayer.addActor(title);

        Actor model = new TextureImage(Assets.getDialogScreenPak().findRegion("model_fail"));
        model.setPosition(title.getX() + (title.getWidth() - model.getWidth()) / 2f, title.getY() + title.getHeight() - 5);
        // addActorAfter inserts the model right after the title among contentLayer's children, so
        // it draws over the title.
        contentLayer.addActorAfter(title, model);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("dlg_title_you_fail"), "fntTitle");
        lblTitle.setWidth(title.getWidth()-30);
        lblTitle.setAlignment(4);
        lblTitle.setFontScale(0.55f);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        contentLayer.addActor(lblTitle);

        Actor panel = new TexturedSprite(Assets.getDialogScreenPak().findRegion("box_mission"));
        panel.setPosition(-80, 300);
        contentLayer.addActor(panel);

        TextLabel lblMsg = new TextLabel(LanguageManager.getInstance().getString("game_over_retry"), "dialog_text");
        lblMsg.setWidth(panel.getWidth()-30);
        lblMsg.setPosition(panel.getX()+15,panel.getY()+50);
        lblMsg.setAlignment(1);
        lblMsg.setFontScale(0.9f);
        contentLayer.addActor(lblMsg);



        LevelManager level = playScreen.getLevelData();
        int modeIndex = LevelManager.GameMode.toIndex(level.mode);
        // Keys look like "2_Fail7" for mode index 2 and level 7. The count starts at 0 when absent
        // and grows by one per game over.
        int fail = playerData.getIntOr(modeIndex +"_Fail" +level.level, 0);
        fail++;
        playerData.putInt(modeIndex +"_Fail" +level.level, fail);
        // This pass count is incremented here but written back only after the skip check below,
        // which may lower it first.
        int pass = playerData.getInt(modeIndex +"_PassLevel" +level.level);
        pass++;

        if (playerData.isChallengeMode()) {
            // In challenge mode the failure is always recorded. The leave dialog appears only when
            // recordFailChallenge returns true, and it is added to this dialog itself rather than
            // to contentLayer.
            if (playerData.recordFailChallenge(level.level)) {
                LeaveChallengeModeDialog leaveChallengeDialog = new LeaveChallengeModeDialog(level);
                leaveChallengeDialog.setOnConfirm(new GameView.Callback() {
                    @Override
                    public void run() {
                        runWithTransition(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                playScreen.startLevel();
                            }
                        }));
                    }
                });
                addActor(leaveChallengeDialog);
            }
        }

        // Only in mode index 3, after at least 4 game overs, when the next level is still locked
        // and below the mode's level count, is a skip offered.
        if (modeIndex == 3
                && !playerData.isLevelActive(modeIndex, level.level + 1)
                && pass >= 4
                && level.level < playerData.getLevelCount(modeIndex)) {
            // Clamping keeps the skip on offer: stored 4 becomes 5 on the next game over, which
            // still passes the pass >= 4 test.
            pass = 4;
            PassLevelDialog panelPassLevel = new PassLevelDialog(playScreen);
            // Centred on the 640-wide layout at y 50.
            panelPassLevel.setPosition((640-panelPassLevel.getWidth())/2f, 50);
            contentLayer.addActor(panelPassLevel);
            panelPassLevel.setCallback(new GameView.Callback() {
                @Override
                public void run() {
                    sounds.playSound(SoundManager.SoundEffect.GetCoin);
                    // Unlocking uses playerData's current mode, while setCurrentLevel uses the
                    // index of the level's own mode. Everything is saved before the transition
                    // restarts the level.
                    int currentMode = playerData.getCurrentMode();

                    LevelManager level = playScreen.getLevelData();
                    ((GameCore) Gdx.app.getApplicationListener()).updateLastLevel(currentMode, level.level + 1);
                    playerData.setLevelActive(currentMode, level.level + 1);
                    playerData.setCurrentLevel(LevelManager.GameMode.toIndex(level.mode), level.level + 1);
                    playerData.putBoolean("IsNextLevel", true);
                    playerData.save();

                    runWithTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            playScreen.startLevel();
                        }
                    }));

                }
            });
        }
        // Written after the skip branch so a clamp to 4 is what gets stored, e.g. stored 6 reads
        // as 7 and is saved as 4 when a skip is offered. The save also persists the fail count
        // above.
        playerData.putInt(modeIndex +"_PassLevel" +level.level, pass);
        playerData.save();

        ImageButton btnBooster = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_reward_booster"));
        // The booster button is centred horizontally and set 7.5 above the y shared by No and Yes.
        float x = (640 - btnBooster.getWidth()) / 2;
        float y = 193;
        btnBooster.setPosition(x, y+7.5f);

        // Picks 1, 2 or 3; each case needs a region, or iconName stays null.
        final int boosterType = MathUtils.random(1, 3);
        String iconName = null;
        switch(boosterType) {
            case 1:
                iconName = "bomb";
                break;
            case 2:
                iconName = "collect_fruit";
                break;
            case 3:
                iconName = "thunder";
                break;
        }
        // The icon is a child of the button, so (90, 5) is relative to the button and it moves and
        // hides with it.
        Actor boosterIcon = new TextureImage(Assets.getDialogScreenPak().findRegion(iconName));
        boosterIcon.setPosition(90, 5);
        boosterIcon.setOrigin(12);
        boosterIcon.setScale(0.75f);
        btnBooster.addActor(boosterIcon);
        contentLayer.addActor(btnBooster);

        btnBooster.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "game_over_booster");

                ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                    @Override
                    public void onDeclined() {
                    }

                    @Override
                    public void onAccepted() {
                        // Hiding the button limits the reward to one booster per dialog; the type
                        // drawn at build time is the one applied.
                        btnBooster.setVisible(false);
                        playScreen.useFreeBooster(boosterType);
                    }
                });
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_no"));
        x = 112;
        y = 193;
        btnNo.setPosition(x, y);
        contentLayer.addActor(btnNo);
        btnNo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
                    }
                }));
            }
        }));

        ImageButton btnYes = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_yes_game_over"));
        // Yes x = booster right edge + (booster x - No right edge), so its gap to the booster
        // equals No's. For example, a booster 200 wide at x 220 and No 100 wide at 112 leave a gap
        // of 8, which puts Yes at 428.
        x = btnBooster.getX()+btnBooster.getWidth()+ btnBooster.getX() - btnNo.getX() - btnNo.getWidth();
        btnYes.setPosition(x, y);
        contentLayer.addActor(btnYes);
        btnYes.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Restarting shows the normal wall first, then restarts the same level
                        // through playScreen.
                        dismiss();
                        ((GameCore) Gdx.app.getApplicationListener()).showNormalWall();
                        playScreen.startLevel();
                    }
                }));
            }
        }));

    }

    @Override
    protected void onExit() {
        // onExit goes to the level scene; a null playScreen skips the switch.
        if (playScreen != null) {
            ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL);
        }
    }
}

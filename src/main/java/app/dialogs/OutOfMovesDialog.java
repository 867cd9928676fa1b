/*
 * Offers five extra moves when a level runs out of moves. Building it records at most one failure
 * per level through an "extra_move_" counter. It shows three choices: pay 150 coins, watch a
 * rewarded video, or decline. The outcome goes to closeListener. onMovesAdded(5, x, y) passes the
 * stage position of the bottom centre of the button used. onCancel fires for No or when the dialog
 * exits.
 */
package app.dialogs;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import java.util.ArrayList;

import app.audio.LanguageManager;
import app.audio.SoundManager;
import app.game.GameView;
import app.game.LevelManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.CoinCounter;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;
import game.scene.FileUtils;

public class OutOfMovesDialog extends BaseDialog {
    private LevelManager level;
    private ArrayList<String> goalNames;
    private ArrayList<Integer> goalsLeft;
    private LevelManager.MissionType missionType;
    private GameView.ExtraMovesListener closeListener;
    /**
     * Set false on the first paid tap, so a second tap during the animation cannot charge again.
     */
    private boolean buyEnabled;
    /**
     * Set true in the constructor; buildContent checks it before adding the video button.
     */
    private boolean videoEnabled;

    public OutOfMovesDialog(LevelManager level, ArrayList<String> goalNames, ArrayList<Integer> goalsLeft, LevelManager.MissionType missionType, GameView.ExtraMovesListener closeListener) {
        this.level = level;
        this.goalNames = goalNames;
        this.goalsLeft = goalsLeft;
        this.missionType = missionType;
        this.closeListener = closeListener;
        buyEnabled = true;
        videoEnabled = true;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        sounds.playSound(SoundManager.SoundEffect.OutOfMoveBuyMore);

        // Counts how often this dialog was built for the level, keyed by level only. The fail
        // count grows only when it is 0. For example, the first time for level 3 bumps
        // "<mode>_Fail3" and sets extra_move_3 to 1. A second time only raises extra_move_3 to 2.
        int fails = playerData.getInt("extra_move_" + level.level);
        int modeIndex = LevelManager.GameMode.toIndex(level.mode);
        if (fails == 0) {
            int fail = playerData.getIntOr(modeIndex + "_Fail" +level.level, 0);
            fail++;
            playerData.putInt(modeIndex + "_Fail" +level.level, fail);
            if (playerData.isChallengeMode()) {
                // The result of recordFailChallenge is not used here, unlike in GameOverDialog.
                playerData.recordFailChallenge(level.level);
            }
        }
        playerData.putInt("extra_move_"+level.level, fails+1);
        playerData.save();

        Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
        title.setPosition(139, 496);
        contentLayer.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("dlg_out_of_move"), "fntTitle");
        lblTitle.setWidth(title.getWidth()-30);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        contentLayer.addActor(lblTitle);

        Actor panel = FileUtils.createWinPanelThree();
        panel.setPosition(77, 50);
        contentLayer.addActor(panel);

        TextLabel lblMsg = new TextLabel(LanguageManager.getInstance().getString("ask_extra_move"), "dialog_text");
        lblMsg.setSize(panel.getWidth()-40, 270);
        lblMsg.setAlignment(1);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(1.0f);
        lblMsg.setPosition(panel.getX()+20, panel.getY()+180);
        contentLayer.addActor(lblMsg);

        Actor move5 = new TextureImage(Assets.getDialogScreenPak().findRegion("text_5_move"));
        move5.setPosition(panel.getX() + (panel.getWidth()-move5.getWidth())/2f, panel.getY()+140);
        contentLayer.addActor(move5);

        // Created before the buttons so the purchase handler can refresh it; it is positioned and
        // added at the end.
        CoinCounter coinCounter = new CoinCounter();

        ImageButton btnCoin = new ImageButton(Assets.getDialogScreenPak().findRegion("bg_button_number_coin_green"), 132, 63);
        btnCoin.addTitle("150", "button", 6, 15, 0.75f);
        contentLayer.addActor(btnCoin);

        btnCoin.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // A balance under 150, e.g. 149, makes the tap do nothing, with no message.
                if (buyEnabled && playerData.getCoin() >= 150) {
                    buyEnabled = false;
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "coin");
                    sounds.playSound(SoundManager.SoundEffect.GetCoin);
                    // Deducts, records the spend, saves, notifies onSettingsSaved and shows the
                    // new balance, all before the animation starts.
                    playerData.addCoin(-150);
                    playerData.addUsedCoin(150);
                    playerData.save();
                    ((GameCore) Gdx.app.getApplicationListener()).onSettingsSaved();
                    coinCounter.setCount(playerData.getCoin());

                    final TextLabel label = new TextLabel("-150 "+LanguageManager.getInstance().getString("coins"), "dialog_text");
                    label.setFontScale(0.9f);
                    label.setPosition(btnCoin.getX(), btnCoin.getY());
                    contentLayer.addActor(label);
                    // The label starts transparent, fades in over 0.1 s while rising 100 over 0.4
                    // s, then fades out over 0.1 s. Moves are granted only after that, about 0.5 s
                    // after the tap.
                    label.setColor(1,1,1,0);
                    label.addAction(sequence(parallel(alpha(1f,0.1f),Actions.moveBy(0,100,0.4f)), alpha(0f,0.1f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            label.remove();
                            // Bottom centre of the coin button in stage coordinates, so the
                            // listener can start its effect from there.
                            Vector2 globalPosition = btnCoin.localToStageCoordinates(new Vector2(btnCoin.getWidth() / 2, 0));
                            closeListener.onMovesAdded(5, globalPosition.x, globalPosition.y);

                            runWithTransition(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }));
                        }
                    })));
                }
            }
        }));
        // All three buttons share this y; they sit at panel offsets 25 (No), 179 (video) and 329
        // (coin).
        btnCoin.setPosition(panel.getX()+329, panel.getY()+36);
        if (videoEnabled) {
            ImageButton btnVideo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_video_free"), 132, 63);
            btnVideo.setPosition(panel.getX()+179, btnCoin.getY());
            btnVideo.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "video");
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "extra_move");

                    ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                        @Override
                        public void onDeclined() {
                        }

                        @Override
                        public void onAccepted() {
                            // Moves are granted in onAccepted, not onDeclined, which is empty.
                            btnVideo.setVisible(false);
                            Vector2 globalPosition = btnVideo.localToStageCoordinates(new Vector2(btnVideo.getWidth() / 2, 0));
                            closeListener.onMovesAdded(5, globalPosition.x, globalPosition.y);

                            runWithTransition(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }));



                        }
                    });
                }
            }));
            contentLayer.addActor(btnVideo);

        }

        ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_buy"), 132, 63);
        btnNo.addTitleCentered(LanguageManager.getInstance().getString("btn_no"), "button", 10);

        btnNo.setPosition(panel.getX()+25, btnCoin.getY());
        btnNo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "no");
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // onCancel is called here; onExit calls it only when the back key closes
                        // the dialog.
                        closeListener.onCancel();
                        dismiss();
                    }
                }));
            }
        }));

        contentLayer.addActor(btnNo);

        // The counter is placed 5 from the right edge of the 640 layout and 555 above the panel's
        // bottom.
        coinCounter.setPosition(640 - coinCounter.getWidth() - 5, panel.getY() + 555);
        contentLayer.addActor(coinCounter);

        // Passes the y 20 above the counter's top edge.
        onUpdate(coinCounter.getY()+coinCounter.getHeight()+20, 2);

    }

    @Override
    protected void onExit() {
        // The null check lets a dialog built without a listener exit quietly.
        if (closeListener != null) {
            closeListener.onCancel();
        }
    }
}

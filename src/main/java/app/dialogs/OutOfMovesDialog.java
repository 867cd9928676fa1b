package app.dialogs;

import static l6.Actions.fadeTo;
import static l6.Actions.moveBy;
import static l6.Actions.parallel;
import static l6.Actions.runAction;
import static l6.Actions.sequence;

import java.util.ArrayList;

import app.audio.LanguageManager;
import app.audio.SoundManager;
import app.game.GameView;
import app.game.LevelManager;
import com.cyrira.ru.jewelsancienttemple.MyGameCore;
import game.board.CoinCounter2;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import h6.Vector2;
import k6.Actor;
import j5.AppContainer;
import t7.Assets;
import t7.FileUtils;

/**
 * Offers five extra moves for coins or a rewarded video; declining or closing reports onCancel to
 * the close listener.
 */
public class OutOfMovesDialog extends BaseDialog {
    private LevelManager level;
    private ArrayList<String> optionLabels;
    private ArrayList<Integer> optionValues;
    private LevelManager.MissionType levelListener;
    private GameView.DragListener closeListener;
    private boolean buyEnabled;
    private boolean videoEnabled;

    public OutOfMovesDialog(LevelManager level, ArrayList<String> optionLabels, ArrayList<Integer> optionValues, LevelManager.MissionType levelListener, GameView.DragListener closeListener) {
        this.level = level;
        this.optionLabels = optionLabels;
        this.optionValues = optionValues;
        this.levelListener = levelListener;
        this.closeListener = closeListener;
        buyEnabled = true;
        videoEnabled = true;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        soundManager.playSound(SoundManager.SoundEffect.OutOfMoveBuyMore);

        // "extra_move_<level>" counts how often this dialog opened for the level, so the fail
        // counter only advances on the first opening.
        int fails = settings.getInt("extra_move_" + level.level);
        int modeIndex = LevelManager.GameMode.toIndex(level.mode);
        if (fails == 0) {
            // The fail key combines mode index and level, so each mode keeps its own counts per
            // level.
            int fail = settings.getIntOr(modeIndex + "_Fail" +level.level, 0);
            fail++;
            settings.putInt(modeIndex + "_Fail" +level.level, fail);
            if (settings.isChallengeMode()) {
                settings.recordFailChallenge(level.level);
            }
        }
        // Incremented on every opening, so after the first one fails stays nonzero and no fail is
        // recorded again.
        settings.putInt("extra_move_"+level.level, fails+1);
        settings.save();

        Actor title = new TexturedSprite(Assets.getInstance().getRegion("dlg_title"));
        title.setPosition(139, 496);
        content.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("dlg_out_of_move"), "fntTitle");
        lblTitle.setLabelWidth(title.getWidth()-30);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        content.addActor(lblTitle);

        Actor panel = FileUtils.createLargePanel();
        panel.setPosition(77, 50);
        content.addActor(panel);

        TextLabel lblMsg = new TextLabel(LanguageManager.getInstance().getString("ask_extra_move"), "dialog_text");
        lblMsg.setSize(panel.getWidth()-40, 270);
        lblMsg.setAlignment(1);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(1.0f);
        lblMsg.setPosition(panel.getX()+20, panel.getY()+180);
        content.addActor(lblMsg);

        Actor move5 = new TextureImage(Assets.getInstance().getRegion("text_5_move"));
        move5.setPosition(panel.getX() + (panel.getWidth()-move5.getWidth())/2f, panel.getY()+140);
        content.addActor(move5);

        CoinCounter2 coinCounter = new CoinCounter2();

        ImageButton btnCoin = new ImageButton(Assets.getInstance().getRegion("bg_button_number_coin_green"), 132, 63);
        btnCoin.addTitle("150", "button", 6, 15, 0.75f);
        content.addActor(btnCoin);

        btnCoin.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                // Below 150 coins the click does nothing, with no message or sound.
                if (settings.getCoin() >= 150) {
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "coin");
                    soundManager.playSound(SoundManager.SoundEffect.GetCoin);
                    // The coins are deducted and saved before the animation, so the purchase
                    // persists even if the dialog is dismissed mid-animation.
                    settings.addCoin(-150);
                    settings.addUsedCoin(150);
                    settings.save();
                    ((MyGameCore) AppContainer.app.getApplicationListener()).onNoopEvent();
                    coinCounter.setCount(settings.getCoin());

                    final TextLabel label = new TextLabel("-150 "+LanguageManager.getInstance().getString("coins"), "dialog_text");
                    label.setFontScale(0.9f);
                    label.setPosition(btnCoin.getX(), btnCoin.getY());
                    content.addActor(label);
                    label.setColor(1,1,1,0);
                    // Floating "-150" label: fades in over 0.1s while rising 100 units over 0.4s,
                    // then fades out over 0.1s; the moves are granted only after that.
                    label.addAction(sequence(parallel(fadeTo(1f,0.1f),moveBy(0,100,0.4f)), fadeTo(0f,0.1f), runAction(new Runnable() {
                        @Override
                        public void run() {
                            label.remove();
                            Vector2 globalPosition = btnCoin.localToStageCoordinates(new Vector2(btnCoin.getWidth() / 2, 0));
                            // Passes 5 moves and the button's bottom-centre in stage coordinates,
                            // presumably as the start point for an effect.
                            closeListener.onDrag(5, globalPosition.x, globalPosition.y);

                            animateOut(runAction(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            }));
                        }
                    })));
                }
            }
        }));
        // Buttons on one row: no at +25, video at +179, coin at +329 from the panel's left.
        btnCoin.setPosition(panel.getX()+329, panel.getY()+36);
        // videoEnabled is always true from the constructor, so the video button is always built.
        if (videoEnabled) {
            ImageButton btnVideo = new ImageButton(Assets.getInstance().getRegion("btn_video_free"), 132, 63);
            btnVideo.setPosition(panel.getX()+179, btnCoin.getY());
            btnVideo.setClickAction(runAction(new Runnable() {
                @Override
                public void run() {
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "video");
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "extra_move");

                    ((MyGameCore) AppContainer.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            // Moves are granted in onDismiss, not onConfirm, which is empty.
                            btnVideo.setVisible(false);
                            Vector2 globalPosition = btnVideo.localToStageCoordinates(new Vector2(btnVideo.getWidth() / 2, 0));
                            closeListener.onDrag(5, globalPosition.x, globalPosition.y);

                            animateOut(runAction(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            }));



                        }
                    });
                }
            }));
            content.addActor(btnVideo);

        }

        ImageButton btnNo = new ImageButton(Assets.getInstance().getRegion("btn_buy"), 132, 63);
        btnNo.addTitleCentered(LanguageManager.getInstance().getString("btn_no"), "button", 10);

        btnNo.setPosition(panel.getX()+25, btnCoin.getY());
        btnNo.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "extra_move", "no");
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        // onCancel is called here and again by onClose if close() triggers it, so
                        // the listener may receive it twice.
                        closeListener.onCancel();
                        close();
                    }
                }));
            }
        }));

        content.addActor(btnNo);

        // Right-aligned 5 units from a 640-wide layout edge.
        coinCounter.setPosition(640 - coinCounter.getWidth() - 5, panel.getY() + 555);
        content.addActor(coinCounter);

        // Content height follows the coin counter's top plus 20 units of margin.
        setContentHeight(coinCounter.getY()+coinCounter.getHeight()+20, 2);

    }

    @Override
    protected void onClose() {
        if (closeListener != null) {
            closeListener.onCancel();
        }
    }
}

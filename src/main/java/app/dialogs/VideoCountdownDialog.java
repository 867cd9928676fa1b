package app.dialogs;

import app.audio.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.game.GameView.Runnable2;
import util.Assets;
import util.FileUtils;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;

/**
 * Dialog that counts down from 5 seconds, then runs a callback once and closes itself; Cancel
 * closes it without running the callback.
 */
public class VideoCountdownDialog extends BaseDialog {
    Runnable2 onCountdownEnd;
    /**
     * Fractional seconds, decremented by frame delta; the label shows the floor, so it reads 4 for
     * most of the first second.
     */
    private double secondsLeft = 5.0;
    private TextLabel secondsLabel;

    public VideoCountdownDialog(Runnable2 onCountdownEnd) {
        this.onCountdownEnd = onCountdownEnd;
    }

    @Override
    public void i(float delta) {
        super.i(delta);
        if (this.state == BaseDialog.ScreenState.Active) {
            // Counts down only while the dialog is Active, so time spent animating in or out never
            // shortens the wait.
            secondsLeft -= delta;
            if (secondsLeft <= 0) {
                // Nulling the callback after it runs makes this branch fire once; later frames
                // with secondsLeft still at or below zero do nothing.
                if (onCountdownEnd != null) {
                    onCountdownEnd.run();
                    onCountdownEnd = null;
                    close();
                }
            } else {
                // Floor of the remaining time, e.g. 2.7 seconds left shows "2...", and 0.3 shows
                // "0...".
                secondsLabel.setText(LanguageManager.getInstance().getString("video_start_in") + (int) Math.floor(secondsLeft) + "...");
            }
        }
    }

    @Override
    protected void animateIn() {
        // onShown runs only after the pop-in finishes, which is what moves the dialog into the
        // state where the countdown ticks.
        FileUtils.popIn(this.content, Actions.run(new Runnable() {
            @Override
            public void run() {
                VideoCountdownDialog.this.onShown();
            }
        }));
    }

    @Override
    protected void animateOut(RunnableAction onFinished) {
        Group group = this.content;
        // With no content group there is nothing to animate, so the dialog is removed at once and
        // onFinished is never run.
        if (group != null) {
            FileUtils.popOut(group, onFinished);
            return;
        }
        b0();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor dialogBorder = FileUtils.createFrame();
        dialogBorder.q0(77, 262);
        content.K0(dialogBorder);

        TextLabel text = new TextLabel(String.format(LanguageManager.getInstance().getString("get_free_coins_watch_reward"), "Jewels Ancient"),
                "dialog_text");
        text.A0(dialogBorder.J() - 40f);
        text.q0(dialogBorder.K() + 20f, dialogBorder.M() + 320f);
        text.setAlignment(1);
        text.setWrap(true);
        text.setFontScale(0.62F);
        content.K0(text);

        Actor labelCoinAmount = new TextLabel("x100", "button");
        labelCoinAmount.q0(dialogBorder.K() + 180f, dialogBorder.M() + 210f);
        content.K0(labelCoinAmount);

        TextureImage coinIcon = new TextureImage(Assets.getMainAtlas().findRegion("coin"), 57, 55);
        coinIcon.q0(labelCoinAmount.K() + labelCoinAmount.J() + 8f, labelCoinAmount.M());
        content.K0(coinIcon);

        ImageButton btnCancel = new ImageButton(Assets.getMainAtlas().findRegion("btn_green_medium"));
        btnCancel.q0(dialogBorder.K() + (dialogBorder.J() - btnCancel.J()) / 2f, dialogBorder.M() + 100);

        TextLabel titleCancelButton = new TextLabel(LanguageManager.getInstance().getString("cancel"), "button");
        titleCancelButton.setFontScale(0.45F);
        titleCancelButton.q0((btnCancel.J() - titleCancelButton.getTextWidth()) / 2f, 22);
        btnCancel.K0(titleCancelButton);
        content.K0(btnCancel);

        btnCancel.setClickAction(Actions.run(new Runnable() {
            public void run() {
                // keeps the countdown from running out while the dialog closes
                secondsLeft = 100.0;
                animateOut(Actions.run(new Runnable() {
                    public void run() {
                        close();
                    }
                }));
            }
        }));

        // Built last so it can use the frame position; shows the initial "5..." before the first
        // tick.
        secondsLabel = new TextLabel(LanguageManager.getInstance().getString("video_start_in") + (int) Math.floor(this.secondsLeft) + "...", "dialog_text");
        secondsLabel.q0(dialogBorder.K() + 20f, dialogBorder.M() + 30);
        secondsLabel.A0(dialogBorder.J() - 40f);
        secondsLabel.setAlignment(1);
        secondsLabel.setFontScale(0.6F);
        content.K0(secondsLabel);
    }


}

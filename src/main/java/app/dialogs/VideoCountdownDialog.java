/*
 * Counts down five seconds before a rewarded video and runs the caller's callback when the count
 * reaches zero. Once the slide-in from the left finishes, act subtracts each frame's time while
 * the dialog is Active and rewrites the label; at zero the callback runs once and the dialog
 * dismisses. Cancel pushes the remaining time out of reach and slides the content right before
 * dismissing, so the callback is not run.
 */
package app.dialogs;

import app.audio.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.game.GameView.Callback;
import game.scene.Assets;
import game.scene.FileUtils;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;

public class VideoCountdownDialog extends BaseDialog {
    /**
     * Cleared after its one run, so later frames at or below zero neither call it again nor
     * dismiss again.
     */
    Callback onCountdownEnd;
    /**
     * Counted in seconds; the label shows its floor, so after the first frame 5.0 drops to a shown
     * 4, and a value of 0.4 shows 0.
     */
    private double secondsLeft = 5.0;
    private TextLabel secondsLabel;

    public VideoCountdownDialog(Callback onCountdownEnd) {
        this.onCountdownEnd = onCountdownEnd;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.state == BaseDialog.ScreenState.Active) {
            secondsLeft -= delta;
            if (secondsLeft <= 0) {
                if (onCountdownEnd != null) {
                    onCountdownEnd.run();
                    onCountdownEnd = null;
                    dismiss();
                }
            } else {
                // The label is rebuilt on every active frame from the localized prefix and the
                // whole seconds left.
                secondsLabel.setText(LanguageManager.getInstance().getString("video_start_in") + (int) Math.floor(secondsLeft) + "...");
            }
        }
    }

    @Override
    protected void onShow() {
        // onTransitionDone runs only after the pop-in finishes, which is what moves the dialog into the
        // state where the countdown ticks.
        FileUtils.slideInFromLeft(this.contentLayer, Actions.run(new Runnable() {
            @Override
            public void run() {
                VideoCountdownDialog.this.onTransitionDone();
            }
        }));
    }

    @Override
    protected void runWithTransition(RunnableAction onFinished) {
        // Without a built content layer the dialog removes itself and onFinished is not run.
        Group group = this.contentLayer;
        if (group != null) {
            FileUtils.slideOutRight(group, onFinished);
            return;
        }
        remove();
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        Actor dialogBorder = FileUtils.createWinPanelThree();
        dialogBorder.setPosition(77, 262);
        contentLayer.addActor(dialogBorder);

        // String.format fills the format specifiers in the localized template with the game name.
        TextLabel text = new TextLabel(String.format(LanguageManager.getInstance().getString("get_free_coins_watch_reward"), "Jewels Ancient"),
                "dialog_text");
        text.setWidth(dialogBorder.getWidth() - 40f);
        text.setPosition(dialogBorder.getX() + 20f, dialogBorder.getY() + 320f);
        text.setAlignment(1);
        text.setWrap(true);
        text.setFontScale(0.62F);
        contentLayer.addActor(text);

        Actor labelCoinAmount = new TextLabel("x100", "button");
        labelCoinAmount.setPosition(dialogBorder.getX() + 180f, dialogBorder.getY() + 210f);
        contentLayer.addActor(labelCoinAmount);

        TextureImage coinIcon = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"), 57, 55);
        // The coin icon, sized 57 by 55, sits 8 units right of the x100 label at the same y.
        coinIcon.setPosition(labelCoinAmount.getX() + labelCoinAmount.getWidth() + 8f, labelCoinAmount.getY());
        contentLayer.addActor(coinIcon);

        ImageButton btnCancel = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_green_medium"));
        btnCancel.setPosition(dialogBorder.getX() + (dialogBorder.getWidth() - btnCancel.getWidth()) / 2f, dialogBorder.getY() + 100);

        TextLabel titleCancelButton = new TextLabel(LanguageManager.getInstance().getString("cancel"), "button");
        titleCancelButton.setFontScale(0.45F);
        // The caption is a child of the button, so this x centres it by its preferred width in
        // button coordinates.
        titleCancelButton.setPosition((btnCancel.getWidth() - titleCancelButton.getPrefWidth()) / 2f, 22);
        btnCancel.addActor(titleCancelButton);
        contentLayer.addActor(btnCancel);

        btnCancel.setClickAction(Actions.run(new Runnable() {
            public void run() {
                // keeps the countdown from running out while the dialog closes
                secondsLeft = 100.0;
                runWithTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Built from floor(5.0), so the label shows 5 until act takes over.
        secondsLabel = new TextLabel(LanguageManager.getInstance().getString("video_start_in") + (int) Math.floor(this.secondsLeft) + "...", "dialog_text");
        secondsLabel.setPosition(dialogBorder.getX() + 20f, dialogBorder.getY() + 30);
        secondsLabel.setWidth(dialogBorder.getWidth() - 40f);
        secondsLabel.setAlignment(1);
        secondsLabel.setFontScale(0.6F);
        contentLayer.addActor(secondsLabel);
    }


}

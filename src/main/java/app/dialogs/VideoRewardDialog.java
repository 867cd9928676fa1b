/*
 * Counts down five seconds before a rewarded video and then fires the given callback. While the
 * dialog is Active, act subtracts frame time and refreshes the label with the whole seconds left.
 * When the count reaches zero, the callback runs once and is cleared, and the dialog is dismissed.
 * Cancel pushes the count to 100 and slides the content out, so the callback is not reached in the
 * usual case.
 */
package app.dialogs;

import app.audio.LanguageManager;
import app.game.GameView;
import game.scene.Assets;
import game.scene.FileUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;

public class VideoRewardDialog extends BaseDialog {
    private TextLabel timerLabel;
    /**
     * Kept as a double and decreased by each frame's delta only while state is Active.
     */
    private double remainingSeconds = 5;
    String rewardImageName;
    /**
     * Set to null after it runs so it fires at most once. If it was null from the start, the count
     * reaches zero and the dialog neither dismisses nor updates the label again.
     */
    GameView.Callback callback;

    public VideoRewardDialog(String rewardImageName, GameView.Callback callback) {
        super();
        this.rewardImageName = rewardImageName;
        this.callback = callback;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == ScreenState.Active) {
            remainingSeconds -= delta;
            if (remainingSeconds <= 0) {
                if (callback != null) {
                    callback.run();
                    callback = null;
                    dismiss();
                }
            } else {
                // Shows the floor of the remaining time, so after the first frame from 5 the label
                // reads 4. At 0.3 s left it reads "0...".
                timerLabel.setText(LanguageManager.getInstance().getString("video_start_in") + (int)Math.floor(remainingSeconds) + "...");
            }

        }
    }

    @Override
    protected void onShow() {
        FileUtils.slideInFromLeft(contentLayer, Actions.run(new Runnable() {
            @Override
            public void run() {
                onTransitionDone();
            }
        }));
    }

    @Override
    protected void runWithTransition(RunnableAction action) {
        // Unlike the countdown, this does not change state, so act keeps subtracting during the
        // slide-out. With no contentLayer, the dialog is removed and the action is skipped.
        if (contentLayer != null) {
            FileUtils.slideOutRight(contentLayer, action);
        } else {
            remove();
        }
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        Actor panel = FileUtils.createWinPanelBottomTop();
        panel.setPosition(77, 262);
        contentLayer.addActor(panel);

        // Fills the booster prompt with a fixed game title rather than a localized one.
        String promptText = String.format(LanguageManager.getInstance().getString("get_free_booster_watch_reward"), "Jewels Ancient");
        TextLabel promptLabel = new TextLabel(promptText, "dialog_text");
        promptLabel.setWidth(panel.getWidth() - 40);
        promptLabel.setPosition(panel.getX() + 20, panel.getY() + 320);
        promptLabel.setAlignment(1);
        promptLabel.setWrap(true);
        promptLabel.setFontScale(0.62f);
        contentLayer.addActor(promptLabel);

        TextLabel img_count = new TextLabel("x1", "button");
        img_count.setPosition(panel.getX() + 180, panel.getY() + 210);
        contentLayer.addActor(img_count);

        TextureImage img = new TextureImage(Assets.getDialogScreenPak().findRegion(rewardImageName));
        // Places the reward image 8 units to the right of the "x1" label, on the same baseline.
        img.setPosition(img_count.getX() + img_count.getWidth() + 8, img_count.getY());
        contentLayer.addActor(img);

        final ImageButton btn_cancel = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_green_medium"));
        // Centres the cancel button horizontally on the panel, 100 units above its bottom.
        btn_cancel.setPosition(panel.getX() + (panel.getWidth() - btn_cancel.getWidth()) / 2,
                panel.getY() + 100);
        TextLabel label_cancel = new TextLabel(LanguageManager.getInstance().getString("cancel"), "button");
        label_cancel.setFontScale(0.45f);
        label_cancel.setPosition((btn_cancel.getWidth() - label_cancel.getPrefWidth()) / 2,
                22);
        btn_cancel.addActor(label_cancel);
        contentLayer.addActor(btn_cancel);

        btn_cancel.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // push the countdown out of reach so the reward never fires while closing
                remainingSeconds = 100;
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Built here so it exists before act first updates it. The initial text shows the full 5
        // seconds.
        timerLabel = new TextLabel(LanguageManager.getInstance().getString("video_start_in") + (int) Math.floor(remainingSeconds) + "...", "dialog_text");
        timerLabel.setPosition(panel.getX() + 20, panel.getY() + 30);
        timerLabel.setWidth(panel.getWidth() - 40);
        timerLabel.setAlignment(1);
        timerLabel.setFontScale(0.6f);
        contentLayer.addActor(timerLabel);
    }
}

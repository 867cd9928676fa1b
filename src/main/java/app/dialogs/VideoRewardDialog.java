package app.dialogs;

import app.audio.LanguageManager;
import app.game.GameView;
import app.util.Assets;
import app.util.FileUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;

/**
 * A countdown dialog that runs the callback when the countdown reaches zero, unless cancel is
 * pressed first.
 */
public class VideoRewardDialog extends BaseDialog {
    private TextLabel timerLabel;
    private double remainingSeconds = 5;
    String rewardImageName;
    GameView.Runnable2 callback;

    public VideoRewardDialog(String rewardImageName, GameView.Runnable2 callback) {
        super();
        this.rewardImageName = rewardImageName;
        this.callback = callback;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == ScreenState.Active) {
            // Counts down only while the dialog is active, so the entry and exit animations do not
            // use up the countdown.
            remainingSeconds -= delta;
            if (remainingSeconds <= 0) {
                // Clearing the callback after running it makes sure it fires exactly once, even
                // though act keeps running during the close.
                if (callback != null) {
                    callback.run();
                    callback = null;
                    close();
                }
            } else {
                // The displayed number is floored, so 4.3 seconds left shows "4...".
                timerLabel.setText(LanguageManager.getInstance().getString("video_start_in") + (int)Math.floor(remainingSeconds) + "...");
            }

        }
    }

    @Override
    protected void onEnter() {
        FileUtils.animateIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                onShow();
            }
        }));
    }

    @Override
    protected void onClose(Action action) {
        if (content != null) {
            FileUtils.animateOut(content, action);
        } else {
            removeDialog();
        }
    }

    @Override
    protected void onOpen() {
        super.onOpen();

        Actor panel = FileUtils.createPanel();
        panel.setPosition(77, 262);
        content.addActor(panel);

        // The game title is passed in as the format argument of the localized prompt.
        String strLabel1 = String.format(LanguageManager.getInstance().getString("get_free_booster_watch_reward"), "Jewels Ancient");
        TextLabel label1 = new TextLabel(strLabel1, "dialog_text");
        label1.setWrapWidth(panel.getWidth() - 40);
        label1.setPosition(panel.getX() + 20, panel.getY() + 320);
        label1.setAlignment(1);
        label1.setWrap(true);
        label1.setFontScale(0.62f);
        content.addActor(label1);

        TextLabel img_count = new TextLabel("x1", "button");
        img_count.setPosition(panel.getX() + 180, panel.getY() + 210);
        content.addActor(img_count);

        TextureImage img = new TextureImage(Assets.ui().region(rewardImageName));
        // Places the reward icon 8 to the right of the "x1" label.
        img.setPosition(img_count.getX() + img_count.getWidth() + 8, img_count.getY());
        content.addActor(img);

        final ImageButton btn_ok = new ImageButton(Assets.ui().region("btn_green_medium"));
        btn_ok.setPosition(panel.getX() + (panel.getWidth() - btn_ok.getWidth()) / 2,
                panel.getY() + 100);
        // Despite its name, btn_ok is the cancel button.
        TextLabel label_yes = new TextLabel(LanguageManager.getInstance().getString("cancel"), "button");
        label_yes.setFontScale(0.45f);
        label_yes.setPosition((btn_ok.getWidth() - label_yes.getTextWidth()) / 2,
                22);
        btn_ok.addActor(label_yes);
        content.addActor(btn_ok);

        btn_ok.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // push the countdown out of reach so the reward never fires while closing
                remainingSeconds = 100;
                onClose(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));

        timerLabel = new TextLabel(LanguageManager.getInstance().getString("video_start_in") + remainingSeconds + "...", "dialog_text");
        timerLabel.setPosition(panel.getX() + 20, panel.getY() + 30);
        timerLabel.setWrapWidth(panel.getWidth() - 40);
        timerLabel.setAlignment(1);
        timerLabel.setFontScale(0.6f);
        content.addActor(timerLabel);
    }
}

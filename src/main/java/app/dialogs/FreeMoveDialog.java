/*
 * Shows a small panel offering a free move for watching a video. It is a plain Group rather than a
 * BaseDialog, so it runs its own show logic. On the first act() while visible, state goes from
 * None to Init and onShow slides the panel horizontally to the stage centre. The watch button only
 * forwards to rewardCallback, and dismiss slides the panel out to the right.
 */
package app.dialogs;

import app.game.GameView;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;
import game.scene.FileUtils;
import app.audio.LanguageManager;

public class FreeMoveDialog extends Group {
    /**
     * Starts at None and is set to Init on the first visible act(), so onShow runs once per
     * instance; nothing here resets it.
     */
    BaseDialog.ScreenState state;
    private GameView.Callback rewardCallback;

    public FreeMoveDialog() {
        state = BaseDialog.ScreenState.None;
        buildLayout();
    }

    private void buildLayout() {


        TextureImage background = new TextureImage(Assets.getDialogScreenPak().findRegion("free_coin_bg"));
        // The height is forced to 160 and the width kept from the region, and the group takes the
        // same size so centring uses these numbers.
        background.setSize(background.getWidth(), 160);

        addActor(background);
        setSize(background.getWidth(), background.getHeight());

        TextLabel message = new TextLabel(LanguageManager.getInstance()
                .getString("get_free_move_watch_reward"), "dialog_text");
        message.setWidth(background.getWidth() - 40);
        message.setWrap(true);
        message.setFontScale(0.56f);
        message.setAlignment(1);
        message.setPosition(20, 90);
        addActor(message);

        ImageButton watchVideo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_watch_video"));
        watchVideo.setPosition((background.getWidth() - watchVideo.getWidth()) / 2, 16);
        watchVideo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Without setRewardCallback the button does nothing.
                if (rewardCallback != null) {
                    rewardCallback.run();
                }
            }
        }));
        addActor(watchVideo);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (state == BaseDialog.ScreenState.None && isVisible()) {
            state = BaseDialog.ScreenState.Init;
            onShow();
        }
    }

    protected void onShow() {
        if (getStage() != null) {
            // The target x is (stageWidth - width) / 2, e.g. 640 and 500 give 70, and y is kept.
            // With no stage nothing moves, and since state is already Init this is not tried
            // again.
            addAction(Actions.sequence(Actions.moveTo((getStage().getWidth() - getWidth()) / 2 , getY(), 0.4f)));
        }
    }

    public void dismiss() {
        if (getStage() != null) {
            // The completion action is empty, so the slide-out is the only effect.
            FileUtils.slideOutRight(this, Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            }));
        }
    }

    public void setRewardCallback(GameView.Callback runnable) {
        rewardCallback = runnable;
    }
}

/*
 * Draws a panel, built as a plain scene2d Group rather than a BaseDialog, that offers to pass the
 * level in exchange for watching a rewarded video. The constructor builds the whole layout. The
 * first act call after the group gets a parent slides it to the horizontal centre. Tapping the
 * free button logs an analytics event and shows the video, and the stored callback runs only when
 * the video is accepted.
 */
package app.dialogs;

import app.audio.LanguageManager;
import app.game.GameView;
import app.play.PlayScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.scene.Assets;

public class PassLevelDialog extends Group {
    private GameView.Callback callback;
    private PlayScreen playScreen;
    /**
     * Used only as a one-shot flag: None until the group first has a parent, Init afterwards.
     */
    BaseDialog.ScreenState state = BaseDialog.ScreenState.None;

    public PassLevelDialog(PlayScreen screen) {
        this.playScreen = screen;

        buildLayout();
    }

    private void buildLayout() {
        TextureImage bg = new TextureImage(Assets.getDialogScreenPak().findRegion("free_coin_bg"));
        // Origin 4 is the bottom alignment, so the background grows from its bottom-centre. The
        // group's size comes from the unscaled background, so the scaled image reaches beyond the
        // group's bounds.
        bg.setOrigin(4);
        bg.setScale(1.2f, 1.1f);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        TextLabel text = new TextLabel(LanguageManager.getInstance().getString("pass_level"), "dialog_text");
        text.setWidth(415);
        text.setHeight(100);
        text.setWrap(true);
        text.setFontScale(0.55f);
        text.setAlignment(1);
        text.setPosition( -30, 10);
        addActor(text);

        final ImageButton btn_free = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_pass_free"));
        btn_free.setPosition(388, 25);
        addActor(btn_free);
        btn_free.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "pass_level");
                ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                    @Override
                    public void onDeclined() {

                    }

                    @Override
                    public void onAccepted() {
                        // If setCallback was never called, an accepted video has no effect here.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }));

        TextureImage icon = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"));
        icon.setOrigin(1);
        // Spins the icon around its centre by 10 degrees every 0.15 s, with no end.
        icon.addAction(Actions.forever(Actions.rotateBy(10, 0.15f)));
        // Centres the icon on the free button and lifts it 9 units.
        icon.setPosition(btn_free.getX() + (btn_free.getWidth() - icon.getWidth()) / 2,
                btn_free.getY() + (btn_free.getHeight() - icon.getHeight()) / 2 + 9);
        icon.setScale(0.8f);
        // The icon is drawn above the button, so taps must pass through it to reach btn_free.
        icon.setTouchable(Touchable.disabled);
        addActorAfter(btn_free, icon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Moving the state to Init makes the slide-in run only once, on the first frame where hasParent()
        // holds.
        if (state == BaseDialog.ScreenState.None && hasParent()) {
            state = BaseDialog.ScreenState.Init;
            animateIn();
        }
    }

    protected void animateIn() {
        if (getStage() != null) {
            // Keeps the current y and moves x to the centre of a 640-wide area over 0.4 s. With no
            // stage nothing moves, and because state is already Init the slide is never retried.
            addAction(Actions.sequence(Actions.moveTo((640 - getWidth()) / 2, getY(), 0.4f)));
        }
    }

    public void setCallback(GameView.Callback callback) {
        this.callback = callback;
    }
}

/*
 * Asks the player to rate the game. Constructing the dialog stores the current time under
 * "date_firstlaunch" and saves it, so each new instance overwrites that value. Content slides in
 * from the left, and both buttons slide it out to the right before acting. "Rate now" logs "yes",
 * dismisses the dialog and then requests a review, while "later" logs "no" and only dismisses.
 */
package app.dialogs;

import app.audio.LanguageManager;
import game.scene.Assets;
import game.scene.FileUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import sprite.SpriteAnimation;

public class RateDialog extends BaseDialog {

    public RateDialog() {
        super();
        playerData.putLong("date_firstlaunch", System.currentTimeMillis());
        playerData.save();
    }

    @Override
    protected void onShow() {
        // Calls onTransitionDone only when the slide-in has finished.
        FileUtils.slideInFromLeft(contentLayer, Actions.run(new Runnable() {
            @Override
            public void run() {
                onTransitionDone();
            }
        }));
    }

    @Override
    protected void runWithTransition(RunnableAction action) {
        // With no contentLayer, the dialog is removed at once and the passed action does not run.
        // Any dismiss or review request inside that action is then skipped.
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

        SpriteAnimation lion = FileUtils.createSprite("lion_congra", "win_congra");
        // Places the animation at the panel's horizontal middle, 107 units above its bottom.
        lion.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + 107);
        lion.setAnimation("rate");
        lion.setOrigin(4);
        lion.setScale(0.9f);
        contentLayer.addActor(lion);

        // Fills the rate_us text with the localized game title. String.format ignores the argument
        // if the text has no placeholder.
        String rateText = String.format(LanguageManager.getInstance().getString("rate_us"),
                LanguageManager.getInstance().getString("title_game_rate"));
        TextLabel rateLabel = new TextLabel(rateText, "dialog_text");
        // Insets the text 15 units on each side of the panel.
        rateLabel.setWidth(panel.getWidth() - 30);
        rateLabel.setOrigin(12);
        rateLabel.setFontScale(0.62f);
        rateLabel.setPosition(panel.getX() + 15, panel.getY() + 315);
        rateLabel.setAlignment(1);
        contentLayer.addActor(rateLabel);

        // Both buttons are 170x60 and share a row: "later" at panel x + 44 and "rate now" at panel
        // x + 269.
        final ImageButton btn_ok = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_green"), 170, 60);
        btn_ok.setPosition(panel.getX() + 269, panel.getY() + 25);
        TextLabel label_yes = new TextLabel(LanguageManager.getInstance().getString("rate_now"), "dialog_text");
        label_yes.setFontScale(0.45f);
        // Centres the label vertically in the button, nudged 4 units up.
        label_yes.setPosition(10, (btn_ok.getHeight() - label_yes.getHeight()) / 2 + 4);
        btn_ok.addActor(label_yes);
        contentLayer.addActor(btn_ok);
        btn_ok.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "yes");
                // The review is requested only after the slide-out has finished and the dialog has
                // been dismissed.
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ((GameCore) Gdx.app.getApplicationListener()).requestReview();
                    }
                }));
            }
        }));

        final ImageButton btn_later = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_gray"), 170, 60);
        btn_later.setPosition(panel.getX() + 44, btn_ok.getY());
        TextLabel label_later = new TextLabel(LanguageManager.getInstance().getString("later"), "dialog_text");
        label_later.setOrigin(4);
        label_later.setFontScale(0.45f);
        label_later.setPosition(52, (btn_later.getHeight() - label_later.getHeight()) / 2 + 4);
        btn_later.addActor(label_later);
        contentLayer.addActor(btn_later);
        btn_later.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "no");
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));
    }

}

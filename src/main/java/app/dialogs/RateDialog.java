package app.dialogs;

import app.anim.CongratsLion;
import app.audio.LanguageManager;
import app.util.Assets;
import app.util.FileUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;

public class RateDialog extends BaseDialog {

    /**
     * Storing the current time as the first-launch time every time this dialog is built restarts
     * that clock from the moment it is shown.
     */
    public RateDialog() {
        super();
        preferences.putLong("date_firstlaunch", System.currentTimeMillis());
        preferences.save();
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
        // Without content there is nothing to animate, so the dialog is removed at once.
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

        CongratsLion lion = FileUtils.createCongrats("lion_congra", "win_congra");
        // The lion is anchored at the panel's horizontal centre; origin 4 makes its 0.9 scale keep
        // that anchor.
        lion.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + 107);
        lion.setAnimation("rate");
        lion.setOrigin(4);
        lion.setScale(0.9f);
        content.addActor(lion);

        // The "rate_us" string is a format pattern, and the game title fills its placeholder.
        String strLabel1 = String.format(LanguageManager.getInstance().getString("rate_us"),
                LanguageManager.getInstance().getString("title_game_rate"));
        TextLabel label1 = new TextLabel(strLabel1, "dialog_text");
        label1.setWrapWidth(panel.getWidth() - 30);
        label1.setOrigin(12);
        label1.setFontScale(0.62f);
        label1.setPosition(panel.getX() + 15, panel.getY() + 315);
        label1.setAlignment(1);
        content.addActor(label1);

        final ImageButton btn_ok = new ImageButton(Assets.ui().region("btn_button_bg_green"), 170, 60);
        btn_ok.setPosition(panel.getX() + 269, panel.getY() + 25);
        TextLabel label_yes = new TextLabel(LanguageManager.getInstance().getString("rate_now"), "dialog_text");
        label_yes.setFontScale(0.45f);
        label_yes.setPosition(10, (btn_ok.getHeight() - label_yes.getHeight()) / 2 + 4);
        btn_ok.addActor(label_yes);
        content.addActor(btn_ok);
        btn_ok.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "yes");
                onClose(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The review request runs only after the close animation, once the dialog
                        // is gone.
                        close();
                        ((GameCore) Gdx.app.getApplicationListener()).requestReview();
                    }
                }));
            }
        }));

        final ImageButton btn_later = new ImageButton(Assets.ui().region("btn_button_bg_gray"), 170, 60);
        btn_later.setPosition(panel.getX() + 44, btn_ok.getY());
        TextLabel label_later = new TextLabel(LanguageManager.getInstance().getString("later"), "dialog_text");
        label_later.setOrigin(4);
        label_later.setFontScale(0.45f);
        label_later.setPosition(52, (btn_later.getHeight() - label_later.getHeight()) / 2 + 4);
        btn_later.addActor(label_later);
        content.addActor(btn_later);
        btn_later.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "no");
                onClose(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));
    }

}

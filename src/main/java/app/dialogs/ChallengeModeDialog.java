package app.dialogs;

import static l6.Actions.runAction;

import app.audio.LanguageManager;
import com.cyrira.ru.jewelsancienttemple.MyGameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;
import k6.Actor;
import j5.AppContainer;
import t7.Assets;
import t7.FileUtils;

/**
 * Dialog that flips the saved challenge-mode setting on confirm; cancelling leaves the setting
 * unchanged.
 */
public class ChallengeModeDialog extends BaseDialog {
    public ChallengeModeDialog() {
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        Actor title = new TexturedSprite(Assets.getInstance().getRegion("dlg_title"));
        title.setPosition(139, 460);
        content.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("challenge_mode"), "fntTitle");
        lblTitle.setLabelWidth(title.getWidth()-30);
        lblTitle.setFontScale(0.8f);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        content.addActor(lblTitle);

        Actor panel = FileUtils.createPanel();
        // The panel sits 26 units below the title, so its y depends on the title being positioned
        // first.
        panel.setPosition(77, title.getY()-26- panel.getHeight());
        content.addActor(panel);

        // The text describes the mode the player would switch to, so when challenge mode is
        // already on, the normal-mode description is shown.
        String description = settings.isChallengeMode() ?
                LanguageManager.getInstance().getString("normal_mode_description"):
                LanguageManager.getInstance().getString("challenge_mode_description");

        TextLabel lblMsg = new TextLabel(description, "dialog_text");
        lblMsg.setLabelWidth(panel.getWidth()-30);
        lblMsg.setLabelHeight(panel.getHeight()-50);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(0.76f);
        lblMsg.setPosition(panel.getX()+15,panel.getY()+25);
        lblMsg.setAlignment(8);
        content.addActor(lblMsg);

        ImageButton btnOk = new ImageButton(Assets.getInstance().getRegion("btn_yes"));
        btnOk.setPosition(panel.getX()+50, panel.getY()-btnOk.getHeight()-20);
        content.addActor(btnOk);
        btnOk.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                // The setting is toggled, not set, so each confirm inverts whatever is stored at
                // click time.
                settings.setChallengeMode(!settings.isChallengeMode());
                // Saved before the analytics call and the close animation, so the new mode
                // persists even if the dialog is torn down mid-animation.
                settings.save();
                // Reads the setting after the toggle, so the event reports the mode just entered.
                if (settings.isChallengeMode()) {
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "challenge");
                } else {
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "normal");
                }
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getInstance().getRegion("btn_no"));
        // Mirrors the OK button: 50 units in from the panel's right edge, on the same row.
        btnNo.setPosition(panel.getX() + panel.getWidth() - btnNo.getWidth()-50, btnOk.getY());
        content.addActor(btnNo);
        btnNo.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }));
            }
        }));

    }



}

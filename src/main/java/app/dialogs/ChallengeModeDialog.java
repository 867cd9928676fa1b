/*
 * Builds a confirmation dialog that switches the player between normal and challenge mode. The
 * text describes the mode the player would move to. When challenge mode is on, the normal-mode
 * description is shown, and the challenge-mode one otherwise. Yes flips the flag, saves it, logs
 * an analytics event naming the new mode and then dismisses after a transition. No only dismisses.
 */
package app.dialogs;

import app.audio.LanguageManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;
import game.scene.FileUtils;

public class ChallengeModeDialog extends BaseDialog {
    public ChallengeModeDialog() {
    }

    @Override
    protected void buildContent() {
        // Runs the base build first; contentLayer and playerData used below are not declared here,
        // so they come from BaseDialog.
        super.buildContent();

        Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
        title.setPosition(139, 460);
        contentLayer.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("challenge_mode"), "fntTitle");
        lblTitle.setWidth(title.getWidth()-30);
        lblTitle.setFontScale(0.8f);
        lblTitle.setPosition(title.getX()+15,title.getY()+20);
        lblTitle.setAlignment(1);
        contentLayer.addActor(lblTitle);

        Actor panel = FileUtils.createWinPanelBottomTop();
        // The panel's top edge is 26 units below the title's bottom, e.g. title at y 460 puts the
        // panel top at 434.
        panel.setPosition(77, title.getY()-26- panel.getHeight());
        contentLayer.addActor(panel);

        // The choice is inverted on purpose: a player already in challenge mode sees what normal
        // mode means, since that is what Yes would switch to.
        String description = playerData.isChallengeMode() ?
                LanguageManager.getInstance().getString("normal_mode_description"):
                LanguageManager.getInstance().getString("challenge_mode_description");

        TextLabel lblMsg = new TextLabel(description, "dialog_text");
        lblMsg.setWidth(panel.getWidth()-30);
        lblMsg.setHeight(panel.getHeight()-50);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(0.76f);
        lblMsg.setPosition(panel.getX()+15,panel.getY()+25);
        lblMsg.setAlignment(8);
        contentLayer.addActor(lblMsg);

        ImageButton btnOk = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_yes"));
        // Yes sits 50 in from the panel's left edge and 20 below its bottom; No mirrors it from
        // the right edge at the same y.
        btnOk.setPosition(panel.getX()+50, panel.getY()-btnOk.getHeight()-20);
        contentLayer.addActor(btnOk);
        btnOk.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The flag is flipped and saved before the branch, so the logged label names the
                // mode the player just entered.
                playerData.setChallengeMode(!playerData.isChallengeMode());
                playerData.save();
                if (playerData.isChallengeMode()) {
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "challenge");
                } else {
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "normal");
                }
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_no"));
        btnNo.setPosition(panel.getX() + panel.getWidth() - btnNo.getWidth()-50, btnOk.getY());
        contentLayer.addActor(btnNo);
        btnNo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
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

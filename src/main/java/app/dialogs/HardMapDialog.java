/*
 * Asks whether to enter the hard map, using a message and font scale chosen by the caller. Yes
 * enables hard mode and logs it only the first time, switches straight to the hard level scene and
 * then reports acceptance. No dismisses after a transition and reports the decline. The listener
 * is optional on both paths.
 */
package app.dialogs;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.game.GameView;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;
import game.scene.FileUtils;

public class HardMapDialog extends BaseDialog {
    /**
     * May be null; both buttons check it before calling.
     */
    private GameView.ConfirmListener callback;
    private float textScale;
    private String message;
    /**
     * message is shown as given, and textScale sets its font scale.
     */
    public HardMapDialog(String message, float textScale, GameView.ConfirmListener callback) {
        this.callback = callback;
        this.message = message;
        this.textScale = textScale;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
        title.setPosition(139, 460);
        contentLayer.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("hard_map"), "fntTitle");
        lblTitle.setWidth(title.getWidth() - 30);
        lblTitle.setFontScale(0.85f);
        lblTitle.setPosition(title.getX() + 15, title.getY() + 20);
        lblTitle.setAlignment(1);
        contentLayer.addActor(lblTitle);

        Actor panel = FileUtils.createWinPanelBottomTop();
        panel.setPosition(77, title.getY() - 26 - panel.getHeight());
        contentLayer.addActor(panel);

        TextLabel lblMsg = new TextLabel(message, "dialog_text");
        lblMsg.setWidth(panel.getWidth() - 30);
        lblMsg.setHeight(panel.getHeight() - 50);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(textScale);
        lblMsg.setPosition(panel.getX() + 15, panel.getY() + 25);
        lblMsg.setAlignment(8);
        contentLayer.addActor(lblMsg);

        ImageButton btnOk = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_yes"));
        // Yes sits at the right, 50 in from the panel edge, with No at the left on the same y.
        // This is the reverse of ChallengeModeDialog.
        btnOk.setPosition(panel.getX() + panel.getWidth() - btnOk.getWidth() - 50, panel.getY() - btnOk.getHeight() - 20);
        contentLayer.addActor(btnOk);
        btnOk.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The check keeps the analytics event to the first switch; later accepts skip
                // straight to the scene change.
                if (!playerData.isHardMode()) {
                    playerData.enableHardMode();
                    ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "hardmap");
                }
                ((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneSwitcher.SceneType.LEVEL_HARD);
                if (callback != null) {
                    callback.onAccepted();
                }
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_no"));
        btnNo.setPosition(panel.getX() + 50, btnOk.getY());
        contentLayer.addActor(btnNo);
        btnNo.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (callback != null) {
                            // Declining calls onDeclined; accepting calls onAccepted.
                            callback.onDeclined();
                        }
                    }
                }));
            }
        }));

    }


}

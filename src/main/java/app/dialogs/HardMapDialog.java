package app.dialogs;

import static l6.Actions.runAction;

import app.audio.LanguageManager;
import app.audio.SceneSwitcher;
import app.game.GameView;
import com.cyrira.ru.jewelsancienttemple.MyGameCore;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;
import k6.Actor;
import j5.AppContainer;
import t7.Assets;
import t7.FileUtils;

/**
 * Asks whether to enter the hard map; yes enables hard mode and switches scene, no closes the
 * dialog.
 */
public class HardMapDialog extends BaseDialog {
    private GameView.ConfirmListener callback;
    private float textScale;
    private String mapName;
    /**
     * mapName is shown as the message text as given, and textScale sets its font scale.
     */
    public HardMapDialog(String mapName, float textScale, GameView.ConfirmListener callback) {
        this.callback = callback;
        this.mapName = mapName;
        this.textScale = textScale;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        Actor title = new TexturedSprite(Assets.getInstance().getRegion("dlg_title"));
        title.setPosition(139, 460);
        content.addActor(title);

        TextLabel lblTitle = new TextLabel(LanguageManager.getInstance().getString("hard_map"), "fntTitle");
        lblTitle.setLabelWidth(title.getWidth() - 30);
        lblTitle.setFontScale(0.85f);
        lblTitle.setPosition(title.getX() + 15, title.getY() + 20);
        lblTitle.setAlignment(1);
        content.addActor(lblTitle);

        Actor panel = FileUtils.createPanel();
        panel.setPosition(77, title.getY() - 26 - panel.getHeight());
        content.addActor(panel);

        String description = mapName;

        TextLabel lblMsg = new TextLabel(description, "dialog_text");
        lblMsg.setLabelWidth(panel.getWidth() - 30);
        lblMsg.setLabelHeight(panel.getHeight() - 50);
        lblMsg.setWrap(true);
        lblMsg.setFontScale(textScale);
        lblMsg.setPosition(panel.getX() + 15, panel.getY() + 25);
        lblMsg.setAlignment(8);
        content.addActor(lblMsg);

        ImageButton btnOk = new ImageButton(Assets.getInstance().getRegion("btn_yes"));
        // The OK button sits on the right here, the reverse of the challenge-mode dialog.
        btnOk.setPosition(panel.getX() + panel.getWidth() - btnOk.getWidth() - 50, panel.getY() - btnOk.getHeight() - 20);
        content.addActor(btnOk);
        btnOk.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                // Hard mode is enabled and logged only the first time; later confirms just switch
                // scene.
                if (!settings.isHardMode()) {
                    settings.enableHardMode();
                    ((MyGameCore) AppContainer.app.getApplicationListener()).logAnalyticsEvent("my_game", "challenge", "hardmap");
                }
                ((MyGameCore) AppContainer.app.getApplicationListener()).getLoadingScreen().switchScene(SceneSwitcher.SceneType.LEVEL_HARD);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        }));

        ImageButton btnNo = new ImageButton(Assets.getInstance().getRegion("btn_no"));
        btnNo.setPosition(panel.getX() + 50, btnOk.getY());
        content.addActor(btnNo);
        btnNo.setClickAction(runAction(new Runnable() {
            @Override
            public void run() {
                animateOut(runAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        if (callback != null) {
                            // Declining calls onConfirm; accepting calls onDismiss, so callers
                            // must read the names inverted.
                            callback.onConfirm();
                        }
                    }
                }));
            }
        }));

    }


}

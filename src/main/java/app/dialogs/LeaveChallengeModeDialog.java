/*
 * Asks whether to leave challenge mode and go back to normal play. Building the content stores the
 * challenge's mode and level as the player's current level, then lays out a title, a description
 * frame and Yes and No buttons. Yes clears the challenge flag and saves before sliding out, then
 * dismisses and runs the optional confirm callback. No only slides out and dismisses.
 */
package app.dialogs;

import app.audio.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.game.GameView.Callback;
import app.game.LevelManager;
import game.scene.Assets;
import game.scene.FileUtils;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;

public class LeaveChallengeModeDialog extends BaseDialog {
   private Callback onConfirm;
   /**
    * Supplies the mode and level written to player data on build, so it must be non-null by the
    * time buildContent reads its fields.
    */
   private LevelManager challenge;

   public LeaveChallengeModeDialog(LevelManager challenge) {
      this.challenge = challenge;
   }


   @Override
   protected void buildContent() {
      super.buildContent();

      // The save happens while the dialog is built, before either button is pressed, so choosing
      // No still leaves this challenge level stored as current.
      playerData.setCurrentLevel(LevelManager.GameMode.toIndex(this.challenge.mode), this.challenge.level);
      playerData.save();

      Actor dlgTitle = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
      dlgTitle.setPosition(139, 460);
      contentLayer.addActor(dlgTitle);

      TextLabel titleTxt = new TextLabel(LanguageManager.getInstance().getString("challenge_mode"), "fntTitle");
      titleTxt.setWidth(dlgTitle.getWidth() - 30);
      titleTxt.setFontScale(0.8F);
      titleTxt.setPosition(dlgTitle.getX() + 15, dlgTitle.getY() + 20);
      titleTxt.setAlignment(1);
      contentLayer.addActor(titleTxt);

      Actor frameContent = FileUtils.createWinPanelBottomTop();
      // The frame's top edge sits 26 units below the title's bottom edge: with the title at y 460,
      // a frame of height h is placed at y 434 - h.
      frameContent.setPosition(77, dlgTitle.getY() - 26 - frameContent.getHeight());
      contentLayer.addActor(frameContent);

      TextLabel desInfo = new TextLabel(LanguageManager.getInstance().getString("switch_normal_mode_description"), "dialog_text");
      desInfo.setWidth(frameContent.getWidth() - 30f);
      desInfo.setHeight(frameContent.getHeight() - 50f);
      desInfo.setWrap(true);
      desInfo.setFontScale(0.8F);
      desInfo.setPosition(frameContent.getX() + 15, frameContent.getY() + 25f);
      desInfo.setAlignment(8);
      contentLayer.addActor(desInfo);

      final ImageButton btnYes = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_yes"));
      // Yes is right-aligned 50 units inside the frame and 20 units below it; No reuses this y and
      // sits 50 units in from the frame's left edge.
      btnYes.setPosition(frameContent.getX() + frameContent.getWidth() - btnYes.getWidth() - 50, frameContent.getY() - btnYes.getHeight() - 20);
      contentLayer.addActor(btnYes);
      btnYes.setClickAction(Actions.run(new Runnable() {
         public void run() {
            // The flag is cleared and saved before the slide-out starts, so it is already stored
            // when the confirm callback later runs.
            playerData.setChallengeMode(false);
            playerData.save();
            runWithTransition(Actions.run(new Runnable() {
               public void run() {
                  dismiss();
                  // onConfirm is optional and runs after dismiss(), only for Yes.
                  if (onConfirm != null) {
                     onConfirm.run();
                  }
               }
            }));
         }
      }));

      final ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_no"));
      btnNo.setPosition(frameContent.getX() + 50F, btnYes.getY());
      contentLayer.addActor(btnNo);
      btnNo.setClickAction(Actions.run(new Runnable() {
         public void run() {
            runWithTransition(Actions.run(new Runnable() {
               public void run() {
                  dismiss();
               }
            }));
         }
      }));

   }

   public void setOnConfirm(Callback onConfirm) {
      this.onConfirm = onConfirm;
   }
}

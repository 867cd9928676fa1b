package app.dialogs;

import app.audio.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.game.GameView.Runnable2;
import app.game.LevelManager;
import util.Assets;
import util.FileUtils;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;

/**
 * Confirms leaving challenge mode. Showing it already stores the challenge level; only Yes turns
 * challenge mode off.
 */
public class ChallengeModeDialog2 extends BaseDialog {
   private Runnable2 onConfirm;
   private LevelManager challenge;

   public ChallengeModeDialog2(LevelManager challenge) {
      this.challenge = challenge;
   }


   @Override
   protected void buildLayout() {
      super.buildLayout();

      // Saved as soon as the layout is built, so the level changes even when the player picks No.
      gameData.setLevel(this.challenge.level);
      gameData.save();

      Actor dlgTitle = new TexturedSprite(Assets.getMainAtlas().findRegion("dlg_title"));
      dlgTitle.q0(139, 460);
      content.K0(dlgTitle);

      TextLabel titleTxt = new TextLabel(LanguageManager.getInstance().getString("challenge_mode"), "fntTitle");
      titleTxt.A0(dlgTitle.J() - 30);
      titleTxt.setFontScale(0.8F);
      titleTxt.q0(dlgTitle.K() + 15, dlgTitle.M() + 20);
      titleTxt.setAlignment(1);
      content.K0(titleTxt);

      Actor frameContent = FileUtils.createPanel();
      // Puts the panel 26 units below the title's bottom edge.
      frameContent.q0(77, dlgTitle.M() - 26 - frameContent.y());
      content.K0(frameContent);

      TextLabel desInfo = new TextLabel(LanguageManager.getInstance().getString("switch_normal_mode_description"), "dialog_text");
      desInfo.A0(frameContent.J() - 30f);
      desInfo.m0(frameContent.y() - 50f);
      desInfo.setWrap(true);
      desInfo.setFontScale(0.8F);
      desInfo.q0(frameContent.K() + 15, frameContent.M() + 25f);
      desInfo.setAlignment(8);
      content.K0(desInfo);

      final ImageButton btnYes = new ImageButton(Assets.getMainAtlas().findRegion("btn_yes"));
      btnYes.q0(frameContent.K() + frameContent.J() - btnYes.J() - 50, frameContent.M() - btnYes.y() - 20);
      content.K0(btnYes);
      btnYes.setClickAction(Actions.run(new Runnable() {
         public void run() {
            // Saved before the out-animation, so the mode change persists even if the callback
            // never runs.
            gameData.setChallengeMode(false);
            gameData.save();
            animateOut(Actions.run(new Runnable() {
               public void run() {
                  close();
                  // onConfirm is optional and runs after close(), only for Yes.
                  if (onConfirm != null) {
                     onConfirm.run();
                  }
               }
            }));
         }
      }));

      final ImageButton btnNo = new ImageButton(Assets.getMainAtlas().findRegion("btn_no"));
      btnNo.q0(frameContent.K() + 50F, btnYes.M());
      content.K0(btnNo);
      btnNo.setClickAction(Actions.run(new Runnable() {
         public void run() {
            animateOut(Actions.run(new Runnable() {
               public void run() {
                  close();
               }
            }));
         }
      }));

   }

   /**
    * Must be set before Yes is tapped; a later assignment replaces the earlier one.
    */
   public void setOnConfirm(Runnable2 onConfirm) {
      this.onConfirm = onConfirm;
   }
}

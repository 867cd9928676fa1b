package app.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.game.GameView.Runnable2;
import util.Assets;
import util.FileUtils;
import game.board.TextLabel;
import game.board.TextureImage;

/**
 * Non-interactive toast that slides in and out. Touch and overlay are off, so taps reach what lies
 * beneath it.
 */
public class MessageDialog extends BaseDialog {
   String text;
   private Runnable2 onClose;
   float width;
   float height;
   /**
    * w and h are the content position, not its size.
    */
   public MessageDialog(String mes, float w, float h) {
      this.text = mes;
      this.width = w;
      this.height = h;
      setTouchable(Touchable.disabled);
   }

   @Override
   public void i(float deltaSec) {
      super.i(deltaSec);
   }

   @Override
   protected void animateIn() {
      FileUtils.slideIn(this.content, Actions.run(new Runnable() {
         public void run() {
            MessageDialog.this.onShown();
         }
      }));
   }

   @Override
   protected void animateOut(RunnableAction onFinished) {
      // Without content there is nothing to slide, so the dialog is removed at once and onFinished
      // is skipped.
      if(content != null) {
         FileUtils.slideOut(content, onFinished);
      }
      else {
         b0();
      }
   }

   @Override
   protected void buildLayout() {
      // Called before super.buildLayout, presumably so the base layout skips its dimming overlay.
      disableOverlay();
      super.buildLayout();
      content.q0(width, height);

      Actor lbBg = new TextureImage(Assets.getMainAtlas().findRegion("free_coin_bg"));
      lbBg.q0(50f, 0f);
      content.K0(lbBg);

      Actor modelNotice = new TextureImage(Assets.getMainAtlas().findRegion("model_help"));
      modelNotice.q0(-90f, 4f);
      modelNotice.o0(12);
      content.K0(modelNotice);

      TextLabel text1 = new TextLabel(text, "dialog_text");

      text1.A0(lbBg.J() - 40f);
      text1.m0(lbBg.y() - 20f);
      text1.q0(lbBg.K()+20f, 10F);
      text1.setAlignment(1);
      text1.setFontScale(0.5F);
      text1.setWrap(true);
      content.K0(text1);
   }

   @Override
   protected void onClosed() {
      // Runs the close callback once; nulling it keeps a second close from calling it again.
      if (this.onClose != null) {
         this.onClose.run();
         this.onClose = null;
      }
   }

   public void scheduleDismiss() {
      // Hides the dialog 3 seconds after this is called, not after it finishes appearing.
      this.j(Actions.D(Actions.e(3f), Actions.run(new Runnable() {
         public void run() {
            hide();
         }
      })));
   }

   public void setOnClose(Runnable2 onClose) {
      this.onClose = onClose;
   }
}

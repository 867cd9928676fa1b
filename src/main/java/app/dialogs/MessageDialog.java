/*
 * Shows a short message bubble that takes no input, at a position the caller gives, sliding in
 * from the top and sliding up when closed. The layout skips the base dim overlay and puts a
 * background, a side image and a wrapped label inside the content layer. A caller can set a
 * one-shot close callback or schedule an automatic pop three seconds later.
 */
package app.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.game.GameView.Callback;
import game.scene.Assets;
import game.scene.FileUtils;
import game.board.TextLabel;
import game.board.TextureImage;

public class MessageDialog extends BaseDialog {
   String text;
   private Callback onClose;
   float posX;
   float posY;
   /**
    * x and y are the content position.
    */
   public MessageDialog(String message, float x, float y) {
      this.text = message;
      this.posX = x;
      this.posY = y;
      // With touch disabled, the dialog and its children get no input, so closing has to come from
      // code such as scheduleDismiss.
      setTouchable(Touchable.disabled);
   }

   @Override
   public void act(float deltaSec) {
      super.act(deltaSec);
   }

   @Override
   protected void onShow() {
      FileUtils.slideInFromTop(this.contentLayer, Actions.run(new Runnable() {
         public void run() {
            MessageDialog.this.onTransitionDone();
         }
      }));
   }

   @Override
   protected void runWithTransition(RunnableAction onFinished) {
      // Without a built content layer there is nothing to animate, so the dialog removes itself at
      // once and onFinished is never run.
      if(contentLayer != null) {
         FileUtils.slideOutUp(contentLayer, onFinished);
      }
      else {
         remove();
      }
   }

   @Override
   protected void buildContent() {
      // Called before super.buildContent, presumably so the base layout skips its dimming overlay.
      disableBlur();
      super.buildContent();
      // Child positions below are relative to this point; the side image at x -90 hangs to the
      // left of it.
      contentLayer.setPosition(posX, posY);

      Actor lbBg = new TextureImage(Assets.getDialogScreenPak().findRegion("free_coin_bg"));
      lbBg.setPosition(50f, 0f);
      contentLayer.addActor(lbBg);

      Actor modelNotice = new TextureImage(Assets.getDialogScreenPak().findRegion("model_help"));
      modelNotice.setPosition(-90f, 4f);
      modelNotice.setOrigin(12);
      contentLayer.addActor(modelNotice);

      TextLabel label = new TextLabel(text, "dialog_text");

      label.setWidth(lbBg.getWidth() - 40f);
      label.setHeight(lbBg.getHeight() - 20f);
      label.setPosition(lbBg.getX()+20f, 10F);
      label.setAlignment(1);
      label.setFontScale(0.5F);
      label.setWrap(true);
      contentLayer.addActor(label);
   }

   @Override
   protected void dismiss() {
      // Clearing the callback after running it means a second dismiss call does not fire it again.
      if (this.onClose != null) {
         this.onClose.run();
         this.onClose = null;
      }
      super.dismiss();
   }

   public void scheduleDismiss() {
      // The three-second delay counts from this call, and the action runs on this dialog, so the
      // dialog must still be on stage and acting.
      this.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
         public void run() {
            popScreen();
         }
      })));
   }

   public void setOnClose(Callback onClose) {
      this.onClose = onClose;
   }
}

/*
 * Runs the in-game shop: it pauses the play screen, sells boosters for coins and grants 100 free
 * coins through a rewarded video, offered both by a button and by a countdown that appears after
 * several visits. buildContent records the visit and builds the layout, creating the coin counter
 * last; click and ad handlers read and update that counter later. Each coin change is written to
 * player data and saved at once, while the on-screen counter catches up only when the matching
 * animation ends. Closing resumes the play screen through dismiss, and onExit hides the banner
 * shown at the end of the build.
 */
package app.dialogs;

import app.audio.LanguageManager;
import app.audio.SoundManager.SoundEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.game.GameView.ConfirmListener;
import app.game.GameView.Callback;
import app.play.PlayScreen;
import game.scene.Assets;
import game.scene.FileUtils;
import game.board.CoinCounter;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;

public class ShopDialog extends BaseDialog {
   /**
    * Created at the end of buildContent; the coin animations and ad handlers refresh it from the
    * saved balance, so they rely on the build having run.
    */
   CoinCounter coinCounter;
   /**
    * Holds the free-coin offer; the countdown reward path sets it to null after fading it out,
    * while the button path removes it from the layer but keeps the reference.
    */
   private Group freeCoinGroup;
   private Group panel;
   private PlayScreen playScreen;
   int shopLaunches;
   private int hammerCount;
   private int colorCount;
   private int thunderCount;
   private int boomCount;
   private int novaCount;
   private int thunderVCount;
   private final int coinBurstCount = 10;

   public ShopDialog(PlayScreen playScreen) {
      this.playScreen = playScreen;
      ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("visit_shop", "shop", "ShopDlg");
   }

   /**
    * Floats a signed coin amount up from a point in content-layer coordinates. The group fades in
    * over 0.2 s while rising 150 units over 0.8 s, then removes itself and sets the counter from
    * the saved balance.
    */
   private void showCoinDelta(float posX, float posY, int delta) {
      Group groupContainer = new Group();
      groupContainer.setPosition(posX, posY);
      groupContainer.setColor(1f, 1f, 1f, 0f);
      groupContainer.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1f, 0.2F), Actions.moveBy(0f, 150f, 0.8F)),
              Actions.run(new Runnable() {
                 public void run() {
                    groupContainer.remove();
                    coinCounter.setCount(ShopDialog.this.playerData.getCoin());
                 }
              })));
      contentLayer.addActor(groupContainer);

      String deltaText = "+" + delta;
      // Positive values get an explicit plus sign and negatives already carry their minus, so 150
      // shows as +150, -150 as -150, and 0 as +0.
      if (delta < 0) {
         deltaText = "" + delta;
      }
      Actor labelDelta = new TextLabel(deltaText, "dialog_text");
      groupContainer.addActor(labelDelta);

      Actor coinImage = new TexturedSprite(Assets.getDialogScreenPak().findRegion("coin"));
      coinImage.setPosition(labelDelta.getWidth() + 10f, 0f);
      groupContainer.addActor(coinImage);
   }

   /**
    * Adds count to the stored booster total, takes price from the coins, adds it to the used-coin
    * tally and saves before notifying GameCore. It does not check the balance, so callers must.
    * With 3 stored hammers, count 2 and price 150, the stored value becomes 5 and the balance
    * drops by 150.
    */
   private void buyBooster(final int count, final int price, final String boosterId, final TextLabel labelBooster) {
      int boosterCount = this.playerData.getInt(boosterId) + count;
      this.playerData.putInt(boosterId, boosterCount);
      this.playerData.addCoin(-price);
      this.playerData.addUsedCoin(price);
      this.playerData.save();
      ((GameCore) Gdx.app.getApplicationListener()).onSettingsSaved();
      ((GameCore) Gdx.app.getApplicationListener()).onBoosterSaved(boosterId);
      // The label is read back from player data rather than set from boosterCount, so it shows the
      // stored value.
      labelBooster.setText(this.playerData.getIntOr(boosterId, 0) + "");

      ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "buy_booster", boosterId);
   }

   /**
    * Builds one shop row inside a group at the given content-layer position, so every child offset
    * below is relative to the row's corner. The owned-count label is filled from player data here
    * and refreshed only by buyBooster.
    */
   private void addBoosterRow(float posX, float posY, final int price, final int count, final String boosterId, String iconName) {
      Group groupContainer = new Group();
      groupContainer.setPosition(posX, posY);
      contentLayer.addActor(groupContainer);

      Actor backGround = new TextureImage(Assets.getPlayScreenPak().findRegion("booster_bg"));
      groupContainer.addActor(backGround);

      Actor iconImage = new TextureImage(Assets.getDialogScreenPak().findRegion(iconName));
      groupContainer.addActor(iconImage);

      Actor labelBg = new TextureImage(Assets.getDialogScreenPak().findRegion("bg_number_coin"));
      labelBg.setTouchable(Touchable.disabled);
      // The count badge overlaps the row background's right edge by 25 units and ignores touches,
      // so taps on it reach the actors beneath.
      labelBg.setPosition(backGround.getWidth() - 25f, 0f);
      groupContainer.addActor(labelBg);

      final TextLabel labelBooster = new TextLabel(this.playerData.getIntOr(boosterId, 0) + "", "booster");
      labelBooster.setSize(labelBg.getWidth(), labelBg.getHeight());
      labelBooster.setPosition(labelBg.getX(), labelBg.getY() + 3f);
      labelBooster.setAlignment(1);
      groupContainer.addActor(labelBooster);

      Actor countBooster = new TextLabel("x" + count, "button");
      countBooster.setPosition(97f, 26f);
      groupContainer.addActor(countBooster);

      final ImageButton btnBuy = new ImageButton(Assets.getDialogScreenPak().findRegion("bg_button_number_coin"));
      btnBuy.addTitle(price + "", "button", 6f, 15f, 0.75f);
      btnBuy.setPosition(304f, 10f);
      btnBuy.setClickAction(Actions.run(new Runnable() {
         public void run() {
            // An unaffordable tap hands off to onNotEnoughCoins and returns before any data
            // changes.
            if (ShopDialog.this.playerData.getCoin() < price) {
               ShopDialog.this.onNotEnoughCoins(btnBuy, 1);
               return;
            }
            // The position is taken in content-layer coordinates because showCoinDelta adds its
            // group to the content layer. For the Hammer row the row sits at (102, 291), so the
            // button origin at (304, 10) becomes (406, 301).
            Vector2 buttonPos = btnBuy.localToActorCoordinates(contentLayer, new Vector2(0, 0));
            buyBooster(count, price, boosterId, labelBooster);
            ShopDialog.this.showCoinDelta(buttonPos.x, buttonPos.y, price * -1);
         }
      }));
      groupContainer.addActor(btnBuy);
   }

   private void onNotEnoughCoins(ImageButton btnBuy, int price) {
   }

   private void loadBoosterCounts() {
      this.hammerCount = this.playerData.getIntOr("Hammer", 0);
      this.boomCount = this.playerData.getIntOr("Boom", 0);
      this.thunderVCount = this.playerData.getIntOr("ThunderV", 0);
      this.thunderCount = this.playerData.getIntOr("Thunder", 0);
      this.colorCount = this.playerData.getIntOr("Color", 0);
      this.novaCount = this.playerData.getIntOr("Nova", 0);
   }

   /**
    * Plays the reward animation on this dialog rather than on the content layer: a full-screen
    * blur plus ten coins that pop in near the screen centre and fly to posX, posY. The amount is
    * credited and saved only when the last coin arrives, 1.4 s after the start.
    */
   private void showCoinBurst(float posX, float posY, final int amount) {
      final Group coinGroup = new Group();
      this.addActor(coinGroup);
      TextureImage blur = new TextureImage(Assets.getDialogScreenPak().findRegion("blur"));
      blur.setSize(playScreen.getWidth(), playScreen.getHeight());
      coinGroup.addActor(blur);
      float centerX = this.playScreen.getWidth() / 2f;
      float centerY = this.playScreen.getHeight() / 2f;

      for (int i = 0; i < 10; i++) {
         final TextureImage coinImage = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"));
         coinImage.setOrigin(1);
         coinImage.setScale(0.1F);
         int rX = MathUtils.random(-3, 3);
         int rY = MathUtils.random(-3, 3);
         // Offsets are whole multiples of 50 within 150 of the centre, so several coins can share
         // a spot; rX -3 and rY 2 place a coin at (centerX - 150, centerY + 100).
         coinImage.setPosition(rX * 50 + centerX, rY * 50 + centerY);
         coinGroup.addActor(coinImage);
         coinImage.addAction(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.5F, Interpolation.bounceIn), Actions.delay(0.5F),
                 Actions.moveTo(posX, posY, 0.4F), Actions.run(new Runnable() {
                    public void run() {
                       coinImage.remove();
                       ShopDialog.this.sounds.playSound(SoundEffect.GetCoin);
                       // the last coin to arrive credits the reward
                       if (coinGroup.getChildren().size == 1) {
                          coinGroup.remove();
                          ShopDialog.this.playerData.addCoin(amount);
                          ShopDialog.this.playerData.save();
                          coinCounter.setCount(ShopDialog.this.playerData.getCoin());
                       }
                    }
                 })));
      }
   }

   /**
    * Counts each completed shop entrance under the key that gates the free-coin offer, and keeps
    * the value read before the increment for the check inside the ad callback.
    */
   @Override
   protected void onTransitionDone() {
      super.onTransitionDone();
      final int watchCount = this.playerData.getIntOr("countWatchVideoFor100ShopCoins", 0);
      this.playerData.putInt("countWatchVideoFor100ShopCoins", watchCount + 1);
      this.playerData.save();
      ((GameCore) Gdx.app.getApplicationListener()).requestRewardInterstitial(new Callback() {
         @Override
         public void run() {
            // after enough shop visits, offer a rewarded video with a countdown
            if(watchCount >= 5 && playerData.getInt("launch_count") >= 3) {
               playerData.putInt("countWatchVideoFor100ShopCoins", 0);
               playerData.save();
               // The countdown is added as a child of this dialog; when it runs out it shows the
               // reward interstitial, and acceptance plays the same 100-coin burst as the video
               // button.
               VideoCountdownDialog countdownDialog = new VideoCountdownDialog(new Callback() {
                  @Override
                  public void run() {
                     ((GameCore) Gdx.app.getApplicationListener()).showRewardInterstitial(new ConfirmListener() {
                        @Override
                        public void onAccepted() {
                           sounds.playSound(SoundEffect.GetCoin);
                           Vector2 target = ShopDialog.this.coinCounter.localToStageCoordinates(new Vector2(0, 0));
                           showCoinBurst(target.x, target.y, 100);
                           // The null check skips the fade once this path has already removed and
                           // cleared the offer.
                           if (freeCoinGroup != null) {
                              FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
                                 public void run() {
                                    freeCoinGroup.remove();
                                    freeCoinGroup = null;
                                 }
                              }));
                           }
                        }

                        @Override
                        public void onDeclined() {
                        }
                     });
                  }
               });
               ShopDialog.this.addActor(countdownDialog);
            }
         }
      });
   }

   @Override
   protected void buildContent() {
      super.buildContent();

      // Shop_Launch counts builds and is saved at once, before any layout is created.
      int shopLaunch = this.playerData.getInt("Shop_Launch");
      this.shopLaunches = shopLaunch + 1;
      this.playerData.putInt("Shop_Launch", this.shopLaunches);
      this.playerData.save();

      this.playScreen.pause();
      this.loadBoosterCounts();

      Actor dlgTitle = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
      dlgTitle.setPosition(139, 705);
      contentLayer.addActor(dlgTitle);

      TextLabel titleTxt = new TextLabel(LanguageManager.getInstance().getString("buy_booster"), "fntTitle");
      titleTxt.setFontScale(0.75F);
      titleTxt.setWidth(dlgTitle.getWidth() - 30);
      titleTxt.setPosition(dlgTitle.getX() + 15, dlgTitle.getY() + 20);
      titleTxt.setAlignment(1);
      contentLayer.addActor(titleTxt);

      panel = FileUtils.createWinPanelThree();
      panel.setPosition(77, 259);
      contentLayer.addActor(panel);

      Actor coinEarn = new TexturedSprite(Assets.getDialogScreenPak().findRegion("free_coin_bg"));

      freeCoinGroup = new Group();
      freeCoinGroup.setSize(coinEarn.getWidth(), coinEarn.getHeight());
      freeCoinGroup.setPosition(76, 149);
      contentLayer.addActor(freeCoinGroup);
      freeCoinGroup.addActor(coinEarn);

      Actor txtCoinEarn = new TexturedSprite(Assets.getDialogScreenPak().findRegion("free_coin_text"));
      txtCoinEarn.setPosition(25f, 21f);
      freeCoinGroup.addActor(txtCoinEarn);

      final ImageButton btnPlay = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_video_free"));
      btnPlay.setPosition(327, 21);
      btnPlay.setOrigin(1);
      btnPlay.setScale(1.1F);
      freeCoinGroup.addActor(btnPlay);

      Actor coinIcon = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"));
      coinIcon.setOrigin(1);
      coinIcon.addAction(Actions.forever(Actions.rotateBy(10, 0.15F)));
      // The spinning coin is centred on the video button and raised 9 units; at 10 degrees per
      // 0.15 s it turns about 67 degrees a second.
      coinIcon.setPosition(btnPlay.getX() + (btnPlay.getWidth() - coinIcon.getWidth()) / 2f, btnPlay.getY() + (btnPlay.getHeight() - coinIcon.getHeight()) / 2f + 9f);
      coinIcon.setScale(0.8F);
      // Inserting the icon before the button draws it underneath; adding the button again moves it
      // to the end of the child list, so it stays on top.
      freeCoinGroup.addActorBefore(btnPlay, coinIcon);
      freeCoinGroup.addActor(btnPlay);

      btnPlay.setClickAction(Actions.run(new Runnable() {
         public void run() {
            ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "shop_100_coin");
            ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new ConfirmListener() {
               @Override
               public void onAccepted() {
                  sounds.playSound(SoundEffect.GetCoin);
                  Vector2 target = ShopDialog.this.coinCounter.localToStageCoordinates(new Vector2(0, 0));
                  showCoinBurst(target.x, target.y, 100);
                  // Fading the offer out after a reward leaves no button for a second claim in
                  // this dialog.
                  FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
                     public void run() {
                        freeCoinGroup.remove();
                     }
                  }));
               }

               @Override
               public void onDeclined() {
               }
            });
         }
      }));

      ImageButton closeButton = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_back"));
      closeButton.setPosition(17f, 806f);
      contentLayer.addActor(closeButton);

      closeButton.setClickAction(Actions.run(new Runnable() {
         public void run() {
            ShopDialog.this.runWithTransition(Actions.run(new Runnable() {
               public void run() {
                  ShopDialog.this.dismiss();
               }
            }));
         }
      }));

      // Rows start 25 units right of and 32 above the panel corner: with the panel at (77, 259)
      // they sit at x 102 and y 291, 386, 481 and 576.
      float boosterStartX = this.panel.getX() + 25f;
      float boosterStartY = this.panel.getY() + 32f;

      // Rows stack upward from the panel; Hammer gives 2 per purchase, the others 1.
      addBoosterRow(boosterStartX, boosterStartY, 150, 2, "Hammer", "collect_fruit");

      addBoosterRow(boosterStartX, boosterStartY + 95f, 250, 1, "Color", "harvest");

      addBoosterRow(boosterStartX, boosterStartY + 190f, 150, 1, "Thunder", "thunder");
      addBoosterRow(boosterStartX, boosterStartY + 285f, 150, 1, "Boom", "bomb");

      this.coinCounter = new CoinCounter();
      this.coinCounter.setPosition(475, 814);
      contentLayer.addActor(this.coinCounter);

      ((GameCore) Gdx.app.getApplicationListener()).showBanner();
   }

   @Override
   protected void dismiss() {
      // The game was paused in buildContent; this resumes it whichever button closed the dialog.
      if (this.playScreen != null) {
         this.playScreen.resume();
      }
      super.dismiss();
   }

   /**
    * Pairs with the showBanner call at the end of buildContent.
    */
   @Override
   protected void onExit() {
      ((GameCore) Gdx.app.getApplicationListener()).hideBanner();
   }
}

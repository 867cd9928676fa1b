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
import app.game.GameView.Runnable2;
import app.play.PlayScreen;
import util.Assets;
import util.FileUtils;
import game.board.CoinCounter2;
import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;

/**
 * Booster shop. Pauses the game when built and resumes it on close, and offers free coins through
 * rewarded video.
 */
public class ShopDialog extends BaseDialog {
   CoinCounter2 coinCounter;
   private Group freeCoinGroup;
   private Group divider;
   private PlayScreen game;
   int shopLaunches;
   private int hammerCount;
   private int colorCount;
   private int thunderCount;
   private int boomCount;
   private int novaCount;
   private int thunderVCount;
   /**
    * Unused; showCoinBurst hardcodes its own count of 10.
    */
   private final int coinBurstCount = 10;

   public ShopDialog(PlayScreen game) {
      this.game = game;
      ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("visit_shop", "shop", "ShopDlg");
   }

   /**
    * Floating "+n" or "-n" coin label that fades in, rises 150 units and removes itself, then
    * refreshes the coin counter.
    */
   private void showCoinDelta(float posX, float posY, int delta) {
      Group groupContainer = new Group();
      groupContainer.q0(posX, posY);
      groupContainer.k0(1f, 1f, 1f, 0f);
      groupContainer.j(Actions.D(Actions.n(Actions.c(1f, 0.2F), Actions.h(0f, 150f, 0.8F)),
              Actions.run(new Runnable() {
                 public void run() {
                    groupContainer.b0();
                    // The counter is updated only when the animation ends, so the shown total lags
                    // the saved total by about 0.8 seconds.
                    coinCounter.setCount(ShopDialog.this.gameData.getCoins());
                 }
              })));
      content.K0(groupContainer);

      String delta1 = "+" + delta;
      // Positive values get an explicit "+"; negative values already carry their "-" sign.
      if (delta < 0) {
         delta1 = "" + delta;
      }
      Actor labelDelta = new TextLabel(delta1, "dialog_text");
      groupContainer.K0(labelDelta);

      Actor coinImage = new TexturedSprite(Assets.getMainAtlas().findRegion("coin"));
      coinImage.q0(labelDelta.J() + 10f, 0f);
      groupContainer.K0(coinImage);
   }

   /**
    * Adds count boosters, charges price, persists locally and through the app, then refreshes the
    * row's label. Callers must check the balance first.
    */
   private void buyBooster(final int count, final int price, final String boosterId, final TextLabel labelBooster) {
      // A missing key is treated as zero, so the first purchase yields exactly count.
      int boosterCount = this.gameData.getInt(boosterId) + count;
      this.gameData.putInt(boosterId, boosterCount);
      this.gameData.addCoins(-price);
      this.gameData.addSpentCoins(price);
      this.gameData.save();
      ((GameCore) Gdx.app.getApplicationListener()).saveProgress();
      ((GameCore) Gdx.app.getApplicationListener()).onBoosterPurchased(boosterId);
      labelBooster.setText(this.gameData.getInt(boosterId, 0) + "");

      ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "buy_booster", boosterId);
   }

   /**
    * One booster row: background, icon, owned-count badge, pack size and buy button. Rows are
    * placed 95 units apart by the caller.
    */
   private void addBoosterRow(float posX, float posY, final int price, final int count, final String boosterId, String iconName) {
      Group groupContainer = new Group();
      groupContainer.q0(posX, posY);
      content.K0(groupContainer);

      Actor backGround = new TextureImage(Assets.getGameAtlas().findRegion("booster_bg"));
      groupContainer.K0(backGround);

      Actor iconImage = new TextureImage(Assets.getMainAtlas().findRegion(iconName));
      groupContainer.K0(iconImage);

      Actor labelBg = new TextureImage(Assets.getMainAtlas().findRegion("bg_number_coin"));
      labelBg.setTouchable(Touchable.disabled);
      labelBg.q0(backGround.J() - 25f, 0f);
      groupContainer.K0(labelBg);

      final TextLabel labelBooster = new TextLabel(this.gameData.getInt(boosterId, 0) + "", "booster");
      labelBooster.v0(labelBg.J(), labelBg.y());
      labelBooster.q0(labelBg.K(), labelBg.M() + 3f);
      labelBooster.setAlignment(1);
      groupContainer.K0(labelBooster);

      Actor countBooster = new TextLabel("x" + count, "button");
      countBooster.q0(97f, 26f);
      groupContainer.K0(countBooster);

      final ImageButton btnBuy = new ImageButton(Assets.getMainAtlas().findRegion("bg_button_number_coin"));
      btnBuy.addTitle(price + "", "button", 6f, 15f, 0.75f);
      btnBuy.q0(304f, 10f);
      btnBuy.setClickAction(Actions.run(new Runnable() {
         public void run() {
            // Refuses the purchase when coins are short, so the balance never goes below zero
            // through this button.
            if (ShopDialog.this.gameData.getCoins() < price) {
               ShopDialog.this.onNotEnoughCoins(btnBuy, 1);
               return;
            }
            // The position is taken before buying so the "-price" label starts at the button, in
            // content coordinates.
            Vector2 distance = btnBuy.T(content, new Vector2(0, 0));
            buyBooster(count, price, boosterId, labelBooster);
            ShopDialog.this.showCoinDelta(distance.x, distance.y, price * -1);
         }
      }));
      groupContainer.K0(btnBuy);
   }

   private void onNotEnoughCoins(ImageButton btnBuy, int price) {
   }

   private void loadBoosterCounts() {
      this.hammerCount = this.gameData.getInt("Hammer", 0);
      this.boomCount = this.gameData.getInt("Boom", 0);
      this.thunderVCount = this.gameData.getInt("ThunderV", 0);
      this.thunderCount = this.gameData.getInt("Thunder", 0);
      this.colorCount = this.gameData.getInt("Color", 0);
      this.novaCount = this.gameData.getInt("Nova", 0);
   }

   /**
    * Flies 10 coins from random spots around screen center to (posX, posY) over a dim full-screen
    * layer, crediting amount once at the end.
    */
   private void showCoinBurst(float posX, float posY, final int amount) {
      final Group coinGroup = new Group();
      this.K0(coinGroup);
      TextureImage blur = new TextureImage(Assets.getMainAtlas().findRegion("blur"));
      blur.v0(game.getScreenWidth(), game.getScreenHeight());
      coinGroup.K0(blur);
      float posXX = this.game.getScreenWidth() / 2f;
      float posYY = this.game.getScreenHeight() / 2f;

      for (int i = 0; i < 10; i++) {
         final TextureImage coinImage = new TextureImage(Assets.getMainAtlas().findRegion("coin"));
         coinImage.o0(1);
         coinImage.t0(0.1F);
         int rX = MathUtils.random(-3, 3);
         int rY = MathUtils.random(-3, 3);
         // Offsets are multiples of 50 in [-150, 150] per axis, so coins can stack on the same
         // spot.
         coinImage.q0(rX * 50 + posXX, rY * 50 + posYY);
         coinGroup.K0(coinImage);
         coinImage.j(Actions.F(Actions.A(1.2F, 1.2F, 0.5F, Interpolation.Q), Actions.e(0.5F),
                 Actions.k(posX, posY, 0.4F), Actions.run(new Runnable() {
                    public void run() {
                       coinImage.b0();
                       ShopDialog.this.soundManager.playSound(SoundEffect.GetCoin);
                       // the last coin to arrive credits the reward
                       if (coinGroup.X0().c == 1) {
                          coinGroup.b0();
                          ShopDialog.this.gameData.addCoins(amount);
                          ShopDialog.this.gameData.save();
                          coinCounter.setCount(ShopDialog.this.gameData.getCoins());
                       }
                    }
                 })));
      }
   }

   @Override
   protected void onShown() {
      super.onShown();
      // Each shop visit bumps a persisted counter; the value read here is the count before this
      // visit.
      final int watchCount = this.gameData.getInt("countWatchVideoFor100ShopCoins", 0);
      this.gameData.putInt("countWatchVideoFor100ShopCoins", watchCount + 1);
      this.gameData.save();
      ((GameCore) Gdx.app.getApplicationListener()).requestRewardInterstitial(new Runnable2() {
         @Override
         public void run() {
            // after enough shop visits, offer a rewarded video with a countdown
            if(watchCount >= 5 && gameData.getInt("launch_count") >= 3) {
               gameData.putInt("countWatchVideoFor100ShopCoins", 0);
               gameData.save();
               VideoCountdownDialog countdownDialog = new VideoCountdownDialog(new Runnable2() {
                  @Override
                  public void run() {
                     ((GameCore) Gdx.app.getApplicationListener()).showRewardInterstitial(new ConfirmListener() {
                        @Override
                        public void onDismiss() {
                           soundManager.playSound(SoundEffect.GetCoin);
                           Vector2 distance = ShopDialog.this.coinCounter.W(new Vector2(0, 0));
                           showCoinBurst(distance.x, distance.y, 100);
                           // This path nulls freeCoinGroup after removal and checks it first, so
                           // the free-coin row is faded at most once.
                           if (freeCoinGroup != null) {
                              FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
                                 public void run() {
                                    freeCoinGroup.b0();
                                    freeCoinGroup = null;
                                 }
                              }));
                           }
                        }

                        @Override
                        public void onConfirm() {
                        }
                     });
                  }
               });
               ShopDialog.this.K0(countdownDialog);
            }
         }
      });
   }

   @Override
   protected void buildLayout() {
      super.buildLayout();

      // A missing key counts as zero, so the first build stores 1.
      int shopLaunch = this.gameData.getInt("Shop_Launch");
      this.shopLaunches = shopLaunch + 1;
      this.gameData.putInt("Shop_Launch", this.shopLaunches);
      this.gameData.save();

      this.game.pause();
      this.loadBoosterCounts();

      Actor dlgTitle = new TexturedSprite(Assets.getMainAtlas().findRegion("dlg_title"));
      dlgTitle.q0(139, 705);
      content.K0(dlgTitle);

      TextLabel titleTxt = new TextLabel(LanguageManager.getInstance().getString("buy_booster"), "fntTitle");
      titleTxt.setFontScale(0.75F);
      titleTxt.A0(dlgTitle.J() - 30);
      titleTxt.q0(dlgTitle.K() + 15, dlgTitle.M() + 20);
      titleTxt.setAlignment(1);
      content.K0(titleTxt);

      divider = FileUtils.createFrame();
      divider.q0(77, 259);
      content.K0(divider);

      Actor coinEarn = new TexturedSprite(Assets.getMainAtlas().findRegion("free_coin_bg"));

      freeCoinGroup = new Group();
      freeCoinGroup.v0(coinEarn.J(), coinEarn.y());
      freeCoinGroup.q0(76, 149);
      content.K0(freeCoinGroup);
      freeCoinGroup.K0(coinEarn);

      Actor txtCoinEarn = new TexturedSprite(Assets.getMainAtlas().findRegion("free_coin_text"));
      txtCoinEarn.q0(25f, 21f);
      freeCoinGroup.K0(txtCoinEarn);

      final ImageButton btnPlay = new ImageButton(Assets.getMainAtlas().findRegion("btn_video_free"));
      btnPlay.q0(327, 21);
      btnPlay.o0(1);
      btnPlay.t0(1.1F);
      freeCoinGroup.K0(btnPlay);

      Actor coinIcon = new TextureImage(Assets.getMainAtlas().findRegion("win_item2"));
      coinIcon.o0(1);
      coinIcon.j(Actions.g(Actions.r(10, 0.15F)));
      coinIcon.q0(btnPlay.K() + (btnPlay.J() - coinIcon.J()) / 2f, btnPlay.M() + (btnPlay.y() - coinIcon.y()) / 2f + 9f);
      coinIcon.t0(0.8F);
      // Puts the coin icon before the play button, so the button draws on top of the icon.
      freeCoinGroup.N0(btnPlay, coinIcon);
      freeCoinGroup.K0(btnPlay);

      btnPlay.setClickAction(Actions.run(new Runnable() {
         public void run() {
            ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "shop_100_coin");
            ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new ConfirmListener() {
               @Override
               public void onDismiss() {
                  soundManager.playSound(SoundEffect.GetCoin);
                  Vector2 distance = ShopDialog.this.coinCounter.W(new Vector2(0, 0));
                  showCoinBurst(distance.x, distance.y, 100);
                  // Unlike the countdown path, this does not null freeCoinGroup, so a later
                  // countdown reward would fade the removed group again.
                  FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
                     public void run() {
                        freeCoinGroup.b0();
                     }
                  }));
               }

               @Override
               public void onConfirm() {
               }
            });
         }
      }));

      ImageButton closeButton = new ImageButton(Assets.getMainAtlas().findRegion("btn_back"));
      closeButton.q0(17f, 806f);
      content.K0(closeButton);

      closeButton.setClickAction(Actions.run(new Runnable() {
         public void run() {
            ShopDialog.this.animateOut(Actions.run(new Runnable() {
               public void run() {
                  ShopDialog.this.close();
               }
            }));
         }
      }));

      float boosterStartX = this.divider.K() + 25f;
      float boosterStartY = this.divider.M() + 32f;

      // Rows stack upward from the divider; Hammer gives 2 per purchase, the others 1.
      addBoosterRow(boosterStartX, boosterStartY, 150, 2, "Hammer", "collect_fruit");

      addBoosterRow(boosterStartX, boosterStartY + 95f, 250, 1, "Color", "harvest");

      addBoosterRow(boosterStartX, boosterStartY + 190f, 150, 1, "Thunder", "thunder");
      addBoosterRow(boosterStartX, boosterStartY + 285f, 150, 1, "Boom", "bomb");

      // Created after the rows; their click handlers read coinCounter only when they run, so it
      // exists by then.
      this.coinCounter = new CoinCounter2();
      this.coinCounter.q0(475, 814);
      content.K0(this.coinCounter);

      ((GameCore) Gdx.app.getApplicationListener()).showBanner();
   }

   @Override
   protected void onClosed() {
      // The game was paused in buildLayout; this resumes it whichever button closed the dialog.
      if (this.game != null) {
         this.game.resume();
      }
   }

   @Override
   protected void onLeave() {
      ((GameCore) Gdx.app.getApplicationListener()).hideBanner();
   }
}

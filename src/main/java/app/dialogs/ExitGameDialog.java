/*
 * Exit confirmation dialog that slides in from the top and out upward. It offers yes, no, rate and
 * more-games buttons, and for players with more than three launches it adds, after a short delay,
 * up to two promo cards for other games whose background image exists and that the player has no
 * stored flag for. Yes slides out, removes the dialog, saves a preference and then asks GameCore
 * to exit.
 */
package app.dialogs;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.audio.LanguageManager;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.board.ImageButton;
import game.board.PromoPanel;
import game.board.TextLabel;
import game.board.TexturedSprite;
import game.scene.Assets;
import game.scene.FileUtils;

public class ExitGameDialog extends BaseDialog {
	
	public ExitGameDialog() {
		PromoPanel.getGameList();
	}
	
	/**
	 * add promo button that opens the market page of a game
	 */
	private void addPromoCard(final String gameId, float y) {
		// Card image comes from a background file named after the game id; clicking opens that
		// game's market page.
		ImageButton promoImage = new ImageButton(Assets.loadBackground("backgrounds/pr_" + gameId + ".jpg"), 550, 210);
		promoImage.setPosition((640 - promoImage.getWidth()) / 2, y);
		promoImage.setClickAction(Actions.run(new Runnable() {
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).openMarketPage(gameId);
			}
		}));
		
		contentLayer.addActor(promoImage);
	}
	
	@Override
	protected void onShow() {
		FileUtils.slideInFromTop(contentLayer, Actions.run(new Runnable() {
			public void run() {
				onTransitionDone();
			}
		}));
	}
	
	@Override
	protected void runWithTransition(RunnableAction action) {
		// Same fallback as the base: with no content built yet the dialog is removed without
		// running action.
		if (contentLayer != null)
			FileUtils.slideOutUp(contentLayer, action);
		else
			remove();
	}
	
	@Override
	protected void buildContent() {
		super.buildContent();
		
		int launchCount = this.playerData.getIntOr("launch_count", 0);
		
		// Players with a launch count above 3 get the window high at 670, leaving room below for
		// promo cards; others get it at 210.
		final float yWindow = launchCount > 3 ? 670 : 210;
		
		//window
		float x = -80, y = yWindow;
		Actor window = new TexturedSprite(Assets.getDialogScreenPak().findRegion("box_mission"));
		window.setPosition(x, y);
		contentLayer.addActor(window);
		
		//title		
		Actor title = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
		x = (640 - title.getWidth()) / 2;
		title.setPosition(x, window.getY() + window.getHeight() + 50);
		contentLayer.addActor(title);
		
		TextLabel dlgTitle = new TextLabel(LanguageManager.getInstance().getString("exit_game_dlg_title"), "fntTitle");
		dlgTitle.setWidth(title.getWidth() - 30);
		dlgTitle.setAlignment(4);
		dlgTitle.setFontScale(0.76f);
		dlgTitle.setPosition(title.getX() + 15, title.getY() + 20);
		dlgTitle.setAlignment(1);
		contentLayer.addActor(dlgTitle);
		
		String text = String.format(LanguageManager.getInstance().getString("ask_exit_game"), LanguageManager.getInstance().getString("title_game"));
		
		TextLabel message = new TextLabel(text, "dialog_text");
		message.setWidth(window.getWidth() - 30);
		message.setPosition(window.getX() + 15, y + 65);
		message.setAlignment(1);
		message.setFontScale(0.95f);
		contentLayer.addActor(message);
		
		//rate button
		ImageButton btnRateGame = new ImageButton(Assets.getLevelPak().findRegion("btn_rate_game"));
		TextLabel textRateNow = new TextLabel(LanguageManager.getInstance().getString("rate_now"), "button");
		textRateNow.setFontScale(0.65f);
		textRateNow.setPosition((btnRateGame.getWidth() - textRateNow.getPrefWidth()) / 2, 22);
		btnRateGame.addActor(textRateNow);
		// Rate button is centred on x 320, the middle of the 640-wide layout, 100 below the
		// window's bottom.
		btnRateGame.setPosition(320 - btnRateGame.getWidth() / 2, y-100);
		contentLayer.addActor(btnRateGame);
		btnRateGame.setClickAction(Actions.run(new Runnable() {
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "rate_exit");
				((GameCore) Gdx.app.getApplicationListener()).requestReview();
			}
		}));
		
		//yes button
		ImageButton btnYes = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_yes"));
		// Yes sits 25 left of the rate button and No 25 right of it, both vertically centred on
		// it.
		btnYes.setPosition(btnRateGame.getX() - btnYes.getWidth() - 25, btnRateGame.getY() + (btnRateGame.getHeight() - btnYes.getHeight()) / 2);
		contentLayer.addActor(btnYes);
		
		btnYes.setClickAction(Actions.run(new Runnable() {
			public void run() {
				runWithTransition(Actions.run(new Runnable() {
					public void run() {
						// The slide-out finishes first; then the dialog is removed,
						// TurnOffPlusCoin is saved as false and the game exits.
						dismiss();
						playerData.putBoolean("TurnOffPlusCoin", false);
						playerData.save();
						((GameCore) Gdx.app.getApplicationListener()).exitGame();
					}
				}));
			}
		}));
		
		//no button
		ImageButton btnNo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_no"));
		btnNo.setPosition(btnRateGame.getX() + btnRateGame.getWidth() + 25, btnYes.getY());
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
		
		//more game button
		float btnNextY = btnYes.getY() - 100;
		
		// More-games button sits 100 below the yes/no row and opens the developer page.
		ImageButton btnMoreGame = new ImageButton(Assets.getLevelPak().findRegion("btn_more_game"));
		btnMoreGame.setPosition((640 - btnMoreGame.getWidth()) / 2, btnNextY);
		contentLayer.addActor(btnMoreGame);
		
		btnMoreGame.setClickAction(Actions.run(new Runnable() {
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_game", "rate_dialog", "more_game");				
				((GameCore) Gdx.app.getApplicationListener()).openDeveloperPage();
			}
		}));
		
		// Copied into a final local so the delayed runnable can place cards below this button.
		final float lastButtonY = btnMoreGame.getY();
		if (launchCount > 3) {
			// The promo list is read 0.2 seconds later rather than while building.
			addAction(Actions.sequence(Actions.delay(0.2f), 
					Actions.run(new Runnable() {
				public void run() {
					if(PromoPanel.getGameList().size() > 0) {
	  					// Works on a new list so removals leave PromoPanel's list untouched.
	  					ArrayList<String> promoList = new ArrayList<String>(PromoPanel.getGameList());
	  					int size = promoList.size();
	  					// Walking backwards lets remove(i) run without skipping the next entry;
	  					// games without an image file or with a stored true flag under their id
	  					// are dropped.
	  					for(int i = size -1; i >= 0; --i) {
	 						String fileName = "backgrounds/pr_" + promoList.get(i) + ".jpg";
	 						if (!FileUtils.fileExists(fileName)) {
	  							promoList.remove(i);
	  						} else if (playerData.getBoolean(promoList.get(i))) {
	  							promoList.remove(i);
	  						}
	 					}
  						
  						size = promoList.size();
  						if(size  == 0) return;
  						// A random entry is dropped only when more than three remain, so which
  						// games can appear varies.
  						int dropIndex = MathUtils.random(0, size - 1);
  						if (promoList.size() > 3) {
  							promoList.remove(dropIndex);
  						}
  						
  						// At most two cards, each 230 below the last: with lastButtonY 400 they
  						// land at 170 and -60.
  						for(int i = 0; i < promoList.size() && i < 2; ++i) {
  							addPromoCard(promoList.get(i), lastButtonY - (i + 1) * 230);
  						}
	 				}
				}
			})));
		}
	}
}

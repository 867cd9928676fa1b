/*
 * Shows the win screen for a cleared level and saves its results. buildContent reads the level and
 * score from the play screen, saves the best score, stars, unlock flag and fail counters to
 * playerData, and builds the panel, chest, free-coin group, coin counter and buttons. onShow
 * slides the content in and then calls onTransitionDone, which sets state so that act starts
 * counting the score up. When the count finishes, act shows the stars and may open a rate dialog.
 * pendingCoins is shared between flyCoinToCounter, which pays star coins 10 at a time, and
 * runWithTransition, which pays whatever is left on leaving.
 */
package app.dialogs;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.audio.LanguageManager;
import app.audio.SceneSwitcher.SceneType;
import app.audio.SoundManager.SoundEffect;
import app.game.GameView.ConfirmListener;
import app.game.GameView.Callback;
import app.game.LevelManager;
import app.game.LevelManager.GameMode;
import app.play.PlayScreen;
import app.thunder.AnimatedEffect;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.AnimatedActor;
import game.board.CoinCounter;
import game.board.ImageButton;
import game.board.PromoPanel;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import game.scene.Assets;
import game.scene.FileUtils;

/**
 * Win dialog displayed when the player clears a level.
 * <p>
 * This dialog shows the score, stars and coin rewards for the
 * current level and reports them to analytics services.
 * </p>
 */
public class LevelWinDialog extends BaseDialog {
	/**
	 * Used twice: buildContent places the chest this far below its resting spot, and
	 * onTransitionDone moves it up by the same amount, so it ends at panel.getY() + 43.
	 */
	private static final int CHEST_RISE_DY = 70;
	/**
	 * Coins paid by burstCoinsReward on both the free-coin button path and the video countdown
	 * path; the chest path pays 50 instead.
	 */
	private static final int AD_COIN_REWARD = 100;

	/**
	 * Starting scale of the new-high-score banner, which later shrinks back to 1 with a bounce.
	 */
	private static final float EFFECT_SCALE = 4f;

	private TextLabel currentScoreLabel;
	private LevelManager levelInfo;
	private Group panel;
	/**
	 * Always 1, 2 or 3 once buildContent has run, because the lowest tier gives 1 star.
	 */
	private int starCount;
	/**
	 * Holds the record from before this win, because it is read before the new score is saved.
	 */
	private int bestScore;
	/**
	 * Null until onTransitionDone sets IncreasePoint, so act does no counting while the dialog
	 * slides in; after the count it becomes Active, so the finishing block runs once.
	 */
	private ScreenState state;
	private CoinCounter coinCounter;
	private int coinsAtStart;
	private int gameMode;
	private boolean beatRecord = false;
	private Group freeCoinGroup;
	private ImageButton chest;
	private Group popupGroup;
	/**
	 * Value shown on currentScoreLabel; act steps it up until it equals targetScore.
	 */
	private int displayedScore;
	private int targetScore;
	/**
	 * Star coins not yet credited; decreased by flyCoinToCounter and set to zero by
	 * runWithTransition.
	 */
	private int pendingCoins;
	/**
	 * Set once the video countdown path starts; it also suppresses the rate dialog.
	 */
	private boolean rewardGiven = false;
	private PlayScreen gameScreen;

	/**
	 * Plays the reward sound on construction and keeps the play screen, which buildContent uses
	 * for level data, score and screen size.
	 */
	public LevelWinDialog(PlayScreen mainScreen) {
		super();
		sounds.playSound(SoundEffect.DailyReward);
		this.gameScreen = mainScreen;
	}

	/**
	 * Fades a coin sprite in at (x, y) and moves it to 5 px inside the counter's corner over 0.5
	 * s. It then fades it out and credits 10 coins if any are still pending. The counter is
	 * refreshed from playerData whether or not coins were paid.
	 */
	private void flyCoinToCounter(final float x, final float y) {
		final TexturedSprite coin = new TexturedSprite(Assets.getDialogScreenPak().findRegion("coin"));
		coin.setPosition(x, y);
		coin.setColor(1, 1, 1, 0);
		contentLayer.addActor(coin);
		sounds.playSound(SoundEffect.GetCoin);
		coin.addAction(sequence(alpha(1, 0.1f), moveTo(coinCounter.getX() + 5, coinCounter.getY() + 5, 0.5f),
				alpha(0, 0.1f), run(new Runnable() {
					@Override
					public void run() {
						// The guard stops the counter from paying more than pendingCoins. If
						// runWithTransition has already paid the remainder, a coin that is still in flight
						// credits nothing.
						if (pendingCoins > 0) {
							// 10 matches the per-star amount used to compute pendingCoins, so each
							// flight clears one star's share.
							playerData.addCoin(10);
							playerData.save();
							pendingCoins -= 10;
						}
						coin.remove();
						coinCounter.setCount(playerData.getCoin());
					}
				})));
	}

	/**
	 * Covers the screen with a blur and spawns 10 coins near the centre. Each coin bounces in,
	 * waits 0.5 s and flies to (targetX, targetY). amount is credited in a single payment when the
	 * last coin lands, not once per coin.
	 */
	private void burstCoinsReward(final float targetX, final float targetY, final int amount) {
		final Group burstGroup = new Group();
		addActor(burstGroup);

		final TextureImage blur = new TextureImage(Assets.getDialogScreenPak().findRegion("blur"));
		blur.setSize(gameScreen.getWidth(), gameScreen.getHeight());
		burstGroup.addActor(blur);

		float centerX = gameScreen.getWidth() / 2.0f;
		float centerY = gameScreen.getHeight() / 2.0f;

		for (int i = 0; i < 10; i++) {
			final TextureImage coin = new TextureImage(Assets.getDialogScreenPak().findRegion("coin"));
			coin.setOrigin(1);
			coin.setScale(0.1f);
			// MathUtils.random(int, int) includes both ends, so each offset is one of -150, -100 …
			// 150, giving a 7 by 7 grid of possible spots.
			coin.setPosition(centerX + MathUtils.random(-3, 3) * 50, centerY + MathUtils.random(-3, 3) * 50);
			burstGroup.addActor(coin);

			coin.addAction(sequence(
					scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
					delay(0.5f),
					moveTo(targetX, targetY, 0.4f),
					run(new Runnable() {
				@Override
				public void run() {
					coin.remove();
					sounds.playSound(SoundEffect.GetCoin);
					// Only the blur is left once the last coin has arrived
					if (burstGroup.getChildren().size == 1) {
						burstGroup.remove();
						// Runs only for the final coin, so amount is added to playerData once per
						// burst.
						playerData.addCoin(amount);
						playerData.save();
						coinCounter.setCount(playerData.getCoin());
					}
				}
			})));
		}
	}

	/**
	 * Fades and bounces a gold star in after delay, then plays a sound, adds the glow effect and
	 * fades in the lion image. A coin flight starts only when delay is above zero. act passes
	 * delay 0 for the first star, so only the second and third stars pay: 3 stars give two flights
	 * of 10, which equals pendingCoins of 20.
	 */
	private void showStarEffect(final float x, final float y, final float delay, float rotation) {
		final TextureImage starImage = new TextureImage(Assets.getDialogScreenPak().findRegion("win_star_star"));
		starImage.setTouchable(Touchable.disabled);
		starImage.setOrigin(starImage.getWidth() / 2, starImage.getHeight() / 2);
		starImage.setRotation(rotation);
		starImage.setPosition(x + 37, y + 11);
		starImage.setColor(1, 1, 1, 0);
		// Replaces the centred origin set above, so any rotation or scaling pivots at (12, 12).
		starImage.setOrigin(12, 12);
		contentLayer.addActor(starImage);

		starImage.addAction(sequence(delay(delay), parallel(alpha(1, 0.2f), scaleTo(1, 1, 0.4f, Interpolation.bounceOut)),
				run(new Runnable() {
					@Override
					public void run() {
						sounds.playSound(SoundEffect.Select);
						if (delay > 0) {
							flyCoinToCounter(x + 20, y + 20);
						}
						AnimatedActor effect = new AnimatedActor("effects/win_star_bg2.xml", Assets.getMainEffectPak());
						effect.setPosition(x + 56, y + 63);
						contentLayer.addActor(effect);
						effect.resetAnimation();
						TextureImage starLion = new TextureImage(Assets.getDialogScreenPak().findRegion("win_star_lion"));
						starLion.setPosition(x + 36, y + 61);
						starLion.setColor(1, 1, 1, 0);
						starLion.addAction(sequence(delay(0.2f), alpha(1, 0.3f)));
						contentLayer.addActor(starLion);
					}
				})));
	}

	/**
	 * Draws an empty star slot; buildContent calls this at the same panel offsets that act later
	 * passes to showStarEffect.
	 */
	private void showGreyStar(float x, float y, float rotation, float delay) {
		TextureImage greyStar = new TextureImage(Assets.getDialogScreenPak().findRegion("win_star_grey"));
		greyStar.setOrigin(greyStar.getWidth() / 2, greyStar.getHeight() / 2);
		greyStar.setRotation(rotation);
		greyStar.setPosition(x, y);
		greyStar.setColor(1, 1, 1, 0);
		contentLayer.addActor(greyStar);

		greyStar.addAction(sequence(delay(delay), alpha(1, 0.2f)));
	}

	/**
	 * Places the best and current score texts relative to panel, so panel must already exist.
	 * currentScoreLabel starts at "0" and act updates it.
	 */
	private void showScoreLabels() {
		TexturedSprite txtBestScore = new TexturedSprite(Assets.getDialogScreenPak().findRegion("txt_best_score"));
		txtBestScore.setPosition(panel.getX() + 205, panel.getY() + 90);
		contentLayer.addActor(txtBestScore);

		TextLabel bestScore = new TextLabel("" + this.bestScore, "button");
		bestScore.setPosition(panel.getX() + 331, txtBestScore.getY() - 2);
		contentLayer.addActor(bestScore);

		TexturedSprite txtCurrentScore = new TexturedSprite(Assets.getDialogScreenPak().findRegion("txt_current_score"));
		txtCurrentScore.setPosition(panel.getX() + 205, panel.getY() + 147);
		contentLayer.addActor(txtCurrentScore);

		currentScoreLabel = new TextLabel("0", "button");
		currentScoreLabel.setPosition(panel.getX() + 331, txtCurrentScore.getY() - 5);
		contentLayer.addActor(currentScoreLabel);
	}

	/**
	 * Opens a RateDialog as a child of this dialog; its callback reloads coinsAtStart from
	 * playerData.
	 */
	private void showRateDialog() {
		// * * *
		// Show rate us dialog
		// * * *
		RateDialog dlg = new RateDialog();
		dlg.setCallback(new Callback() {
			@Override
			public void run() {
				coinsAtStart = playerData.getCoin();
			}
		});

		this.addActor(dlg);
	}

	/** Advances the score counter animation. */
	@Override
	public void act(float delta) {
		super.act(delta);

		// Each frame adds 17% of the remaining gap, but at least 30. For example, with a target of
		// 1000 from 0, the steps are 170 (giving 170) and then 141 (giving 311). When the gap is
		// small, the steps are 30 until the last one snaps to the target.
		if (state == ScreenState.IncreasePoint) {
			// The cast truncates, so any gap under about 177 would give less than 30 and is raised
			// to the minimum.
			int diff = (int) ((targetScore - displayedScore) * 0.17);
			if (diff < 30) {
				diff = 30;
			}

			// Snaps to the exact target instead of overshooting, and ends the count by leaving
			// IncreasePoint.
			if (displayedScore + diff >= targetScore) {
				displayedScore = targetScore;
				state = ScreenState.Active;

				// Compares against the previous record, and never shows the banner in mode index
				// 1.
				if (targetScore > bestScore && gameMode != 1) {
					// New High Score!
					TextureImage highScore = new TextureImage(Assets.getDialogScreenPak().findRegion("new_high_score"));
					highScore.setTouchable(Touchable.disabled);
					highScore.setPosition(491, 578);
					highScore.setScale(EFFECT_SCALE);
					highScore.setColor(1, 1, 1, 0);
					contentLayer.addActor(highScore);

					// The 2.5 s delay holds the banner back until after the star animations, which
					// start at 0, 0.4 and 0.8 s.
					highScore.addAction(sequence(delay(2.5f), alpha(1, 0.2f),
							scaleTo(1, 1, 0.5f, Interpolation.bounceOut), run(new Runnable() {
								@Override
								public void run() {
									sounds.playSound(SoundEffect.MakeSpecial);
								}
							})));
				}

				// The checks add up: 2 stars run the first two calls, and 3 stars run all three
				// with growing delays.
				if (starCount >= 1) {
					showStarEffect(panel.getX() + 51, panel.getY() + 248, 0, 0);
				}

				if (starCount >= 2) {
					showStarEffect(panel.getX() + 192, panel.getY() + 269, 0.4f, 0);
				}

				if (starCount >= 3) {
					showStarEffect(panel.getX() + 330, panel.getY() + 248, 0.8f, 0);
				}

                // Waits 2 s after the count ends before deciding whether to show the rate dialog.
                addAction(sequence(delay(2.0f), run(new Runnable() {

                    @Override
                    public void run() {
                            // The rate dialog opens only when rewardGiven is false and
                            // ShowRateCount is below 20. It also needs either
                            // shouldShowFirstLaunchPrompt to be true, or dontshowagain to be false
                            // with the level being 12 or a multiple of 10 above 10. For example,
                            // level 20 with a count of 3 shows it; level 10 shows it only when
                            // shouldShowFirstLaunchPrompt is true.
                            if (!playerData.shouldShowFirstLaunchPrompt() && (playerData.getBoolean("dontshowagain") || (levelInfo.level != 12 && (levelInfo.level % 10 != 0 || levelInfo.level <= 10))) || playerData.getIntOr("ShowRateCount", 0) >= 20 || rewardGiven) {
                                if (popupGroup == null && (levelInfo.level == 3 || levelInfo.level == 10 || levelInfo.level == 30)) {
                                    playerData.getBoolean("ShareFBWinClick");
                                }
                            } else {
                                // Counting each showing caps the rate dialog at 20 showings in
                                // total.
                                playerData.putInt("ShowRateCount", playerData.getIntOr("ShowRateCount", 0) + 1);
                                playerData.save();

                                showRateDialog();
                            }
                    }
                })));
			} else {
				displayedScore += diff;
			}

			// Runs on every counting frame, including the one that snaps to the target.
			currentScoreLabel.setText("" + displayedScore);
		}
	}

	@Override
	protected void onTransitionDone() {
		// Starts the score count, raises the chest and makes it clickable, wires the chest click,
		// and updates the video counter that decides whether the countdown dialog appears.
		state = ScreenState.IncreasePoint;

		sounds.playSound(SoundEffect.Firework);

		chest.addAction(sequence(Actions.moveBy(0, CHEST_RISE_DY, 0.2f, Interpolation.bounceIn), run(new Runnable() {
			@Override
			public void run() {
				// The chest was built untouchable for its rise; it takes its one click from here.
				chest.setTouchable(Touchable.enabled);
				AnimatedActor effect = new AnimatedActor("effects/gold_box_smoke.xml", Assets.getDialogScreenPak());
				effect.setPosition(chest.getX() + chest.getWidth() / 2, chest.getY() + 30);
				contentLayer.addActor(effect);
				effect.resetAnimation();

				AnimatedEffect brush = new AnimatedEffect(
						Assets.getMainEffectPak().createSprites("light_yellow"), 0.13f);
				brush.setOrigin(4);
				brush.setScale(1.6f);
				brush.setPosition(
						chest.getX() + (chest.getWidth() - brush.getWidth()) / 2,
						chest.getY() + 60);
				brush.setTouchable(Touchable.disabled);
				// Adding it after the chest draws the light above the chest.
				contentLayer.addActorAfter(chest, brush);
			}
		})));

		chest.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).showDirectWall(new Callback() {
					@Override
					public void run() {
						sounds.playSound(SoundEffect.GetCoin);
						Vector2 target = coinCounter
								.localToStageCoordinates(new Vector2(0, 0));
						burstCoinsReward(target.x, target.y, 50);

						((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "win_chest_50");
					}
				});

				// Disabled as soon as it is clicked, before the callback runs, so the chest can be
				// used only once per dialog.
				chest.setTouchable(Touchable.disabled);
			}
		}));

		// The value read before the increment is what the check below uses. For example, a stored
		// 15 gives watchCount 15 and writes 16, and if the countdown path runs, it resets the
		// value to 0.
		final int watchCount = playerData.getIntOr("countWatchVideoFor100Coins", 0);
		playerData.putInt("countWatchVideoFor100Coins", watchCount + 1);
		playerData.save();
		((GameCore) Gdx.app.getApplicationListener()).requestRewardInterstitial(new Callback() {
			@Override
			public void run() {

				// Needs at least 15 earlier wins counted and a launch_count of at least 3.
				if (watchCount >= 15 && playerData.getInt("launch_count") >= 3) {
					// Setting rewardGiven stops the rate dialog in act from opening over the
					// video countdown.
					rewardGiven = true;
					playerData.putInt("countWatchVideoFor100Coins", 0);
					playerData.save();

					VideoCountdownDialog dlg = new VideoCountdownDialog(new Callback() {
						@Override
						public void run() {
								((GameCore) Gdx.app.getApplicationListener()).showRewardInterstitial(new ConfirmListener() {
									@Override
									public void onDeclined() {}

									@Override
									public void onAccepted() {
										sounds.playSound(SoundEffect.GetCoin);
										Vector2 target = coinCounter
												.localToStageCoordinates(new Vector2(0, 0));
										burstCoinsReward(target.x, target.y, AD_COIN_REWARD);
										// Unlike the button path in buildContent, this path also
										// sets freeCoinGroup to null after the fade.
										if (freeCoinGroup != null) {
											FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
												@Override
												public void run() {
													if (freeCoinGroup != null) {
														freeCoinGroup.remove();
														freeCoinGroup = null;
													}
												}
											}));
										}
									}
								});
						}
					});
					addActor(dlg);
				}
			}
		});
	}

	@Override
	protected void onShow() {
		// onTransitionDone waits for the slide-in to finish, so the score count starts only when
		// the content is in place.
		FileUtils.slideInFromLeft(contentLayer, run(new Runnable() {

			@Override
			public void run() {
				onTransitionDone();
			}
		}));
	}

	@Override
	protected void runWithTransition(RunnableAction action) {
		super.runWithTransition(action);

		// Pays any star coins whose flights have not landed. For example, with 3 stars and one
		// flight landed, the remaining 10 are added, and pendingCoins becomes 0 so a coin still in
		// flight credits nothing.
		if (pendingCoins > 0) {
			playerData.addCoin(pendingCoins);
			playerData.save();
			pendingCoins = 0;
		}
	}

	@Override
	protected void buildContent() {
		super.buildContent();

		contentLayer.setVisible(false);

		levelInfo = gameScreen.getLevelData();
		// The mode index is used as a key prefix and as the mode argument to every playerData call
		// below.
		gameMode = GameMode.toIndex(levelInfo.mode);

		gameScreen.getHeight();
		contentLayer.getY();

		coinsAtStart = playerData.getCoin();

		// * * *
		// Title
		// * * *
		TexturedSprite dlgTitle = new TexturedSprite(Assets.getDialogScreenPak().findRegion("dlg_title"));
		// 966 - 272 puts the title at y = 694; the win model, coin counter and the next-level
		// message position all depend on this y.
		dlgTitle.setPosition(139, 966 - 272);
		contentLayer.addActor(dlgTitle);
		PromoPanel promo = null;
		// The promo panel is built only after at least 3 launches.
		if (playerData.getInt("launch_count") >= 3) {
			promo = new PromoPanel("com.example.promogame");
			promo.setPosition(640 - promo.getWidth() -20, dlgTitle.getY() + dlgTitle.getHeight() - 10);
			contentLayer.addActor(promo);
		}
		// The model shifts 40 px left only when the promo was both created and visible.
		final boolean shiftLeft = promo != null && promo.isVisible();
		final float dlgTitleShiftX = shiftLeft ? -40 : 0;
		TextureImage winModel = new TextureImage(Assets.getDialogScreenPak().findRegion("model_win"));
		winModel.setPosition(dlgTitle.getX() + dlgTitleShiftX, dlgTitle.getY() + dlgTitle.getHeight() - 5);
		contentLayer.addActorAfter(dlgTitle, winModel);
		
		final LanguageManager lang = LanguageManager.getInstance();
		TextLabel dlgTitleLabel = new TextLabel(lang.getString("dlg_title_win"),
				"fntTitle");
		dlgTitleLabel.setAlignment(4);
		dlgTitleLabel.setFontScale(0.9f);
		dlgTitleLabel.setWidth(dlgTitle.getWidth() - 30);
		dlgTitleLabel.setPosition(dlgTitle.getX() + 15, dlgTitle.getY() + 20);
		dlgTitleLabel.setAlignment(1);
		contentLayer.addActor(dlgTitleLabel);

		// * * *
		// Bang xep hang
		// * * *
		panel = FileUtils.createWinPanelThree();
		// Every star, score label, chest and item position below is relative to this panel at (77,
		// 262).
		panel.setPosition(77, 262);
		contentLayer.addActor(panel);

		TexturedSprite panelItem = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_item1"));
		panelItem.setPosition(panel.getX() + 99, panel.getY() + 59);
		contentLayer.addActor(panelItem);

		chest = new ImageButton(Assets.getDialogScreenPak().findRegion("chest"));
		// The chest starts CHEST_RISE_DY below its resting place, and onTransitionDone raises it by
		// the same CHEST_RISE_DY.
		chest.setPosition(panel.getX() + 29, panel.getY() + 43 - CHEST_RISE_DY);
		// Stays disabled until onTransitionDone finishes the rise.
		chest.setTouchable(Touchable.disabled);
		contentLayer.addActor(chest);

		// * * *
		// Free Coin label
		// * * *
		TexturedSprite freeCoin = new TexturedSprite(Assets.getDialogScreenPak().findRegion("free_coin_bg"));
		// Holds the background, text, video button and spinning coin so that one fade can remove
		// them all after a reward.
		freeCoinGroup = new Group();
		freeCoinGroup.setSize(freeCoin.getWidth(), freeCoin.getHeight());
		freeCoinGroup.setPosition(76, 141);
		contentLayer.addActor(freeCoinGroup);
		freeCoinGroup.addActor(freeCoin);

		TexturedSprite freeCoinText = new TexturedSprite(Assets.getDialogScreenPak().findRegion("free_coin_text"));
		freeCoinText.setPosition(25, 21);
		freeCoinGroup.addActor(freeCoinText);

		ImageButton btnVideo = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_video_free"));
		btnVideo.setPosition(327, 21);
		btnVideo.setOrigin(1);
		btnVideo.setScale(1.1f);
		freeCoinGroup.addActor(btnVideo);

		TextureImage coin = new TextureImage(Assets.getDialogScreenPak().findRegion("win_item2"));
		coin.setOrigin(1);
		// Turns 10 degrees every 0.15 s without stopping, which is about 67 degrees per second.
		coin.addAction(forever(Actions.rotateBy(10, 0.15f)));
		coin.setPosition(btnVideo.getX() + (btnVideo.getWidth() - coin.getWidth()) / 2,
				(btnVideo.getY() + (btnVideo.getHeight() - coin.getHeight()) / 2) + 9);
		coin.setScale(0.8f);
		coin.setTouchable(Touchable.disabled);
		freeCoinGroup.addActorAfter(btnVideo, coin);

		// Logs the click, then calls showRewardedVideo; only onAccepted pays AD_COIN_REWARD and
		// fades the group out.
		btnVideo.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "win_dlg_100_coin");

				((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new ConfirmListener() {
					@Override
					public void onDeclined() {}

					@Override
					public void onAccepted() {
						sounds.playSound(SoundEffect.GetCoin);
						Vector2 target = coinCounter
								.localToStageCoordinates(new Vector2(0, 0));
						burstCoinsReward(target.x, target.y, AD_COIN_REWARD);
						if (freeCoinGroup != null) {
							FileUtils.fadeOut(freeCoinGroup, Actions.run(new Runnable() {
								@Override
								public void run() {
									if (freeCoinGroup != null) {
										freeCoinGroup.remove();
									}
								}
							}));
						}
					}
				});
			}
		}));


		// * * *
		// Coin
		// * * *
		coinCounter = new CoinCounter();
		// Sets the counter's top 77 px above the title's top edge.
		coinCounter.setPosition(5, dlgTitle.getY() + dlgTitle.getHeight() + 77 - coinCounter.getHeight());
		contentLayer.addActor(coinCounter);

		// * * *
		// Score
		// * * *
		bestScore = 0;
		// bestScore is read before the new score is saved, so it still holds the previous record.
		// The new-high-score banner in act and the beatRecord check both compare against that
		// older value.
		targetScore = gameScreen.getScore();
		// When isValidMode is false the record is kept per mode; when it is true it is kept per
		// level.
		if (!playerData.isValidMode(gameMode)) {
			bestScore = playerData.getScore(gameMode);
		} else {
			bestScore = playerData.getScoreAt(gameMode,levelInfo.level);
		}
		// The stored score only goes up; an equal or lower score leaves it unchanged.
		if (targetScore > bestScore) {
			if (!playerData.isValidMode(gameMode)) {
				playerData.setScore(gameMode, targetScore);
			} else {
				playerData.setLevelScore(gameMode,levelInfo.level, targetScore);
			}
		}

		// For example, with star2 at 5000 and star3 at 8000, a score of 6000 gives 2 stars and
		// 9000 gives 3.
		if (targetScore >= levelInfo.star3) {
			starCount = 3;
		} else {
			if (targetScore >= levelInfo.star2) {
				starCount = 2;
			} else {
				starCount = 1;
			}
		}

		// Needs 3 stars, a previous record above 0 that was beaten, and a score more than 9% over
		// star3; for star3 = 10000 that means more than 10900.
		if (starCount >= 3 && (bestScore > 0 && targetScore > bestScore)) {
			if (targetScore > levelInfo.star3 * 1.09) {
				beatRecord = true;
			}
		}
		
		boolean beatMaxModeLevel = false;
		// The key joins the mode and the next level, for example "2_Active8" for mode 2, level 7.
		// beatMaxModeLevel is true only the first time that level is unlocked.
		if (!playerData.getBoolean(gameMode + "_Active" + (levelInfo.level + 1))) {
			playerData.putBoolean(gameMode + "_Active" + (levelInfo.level + 1), true);
			beatMaxModeLevel = true;

			// Record new map
			((GameCore) Gdx.app.getApplicationListener()).setUserProperty("Level_" + gameMode, (levelInfo.level + 1) + "");
		}

		int maxStarOfLevel = playerData.getStarAt(gameMode, levelInfo.level);
		// Like the score, the saved star count only goes up.
		if (maxStarOfLevel < starCount) {
			playerData.setLevelStar(gameMode, levelInfo.level, starCount);
		}

		// One star earns nothing here and each extra star earns 10 coins, so 3 stars gives 20.
		// These coins are paid out 10 at a time by flyCoinToCounter for the second and third
		// stars, and runWithTransition pays whatever is left.
		pendingCoins = (starCount - 1) * 10;

		// The fail count is read before it is reset, so the events below report the fails made
		// before this win.
		int fails = playerData.getIntOr(gameMode + "_Fail" + levelInfo.level, 0);
		playerData.putInt(gameMode + "_Fail" + levelInfo.level, 0);
		playerData.putInt("extra_move_" + levelInfo.level, 0);
		playerData.resetFailCount(levelInfo.level);
		playerData.save();

		// log event win mode
		if (playerData.isValidMode(gameMode)) {
            // Calls onStageCleared only when turnsPlayed is at least 5; sendBoolEvent always runs
            // in this branch.
            if (levelInfo.turnsPlayed >= 5) {
                ((GameCore) Gdx.app.getApplicationListener()).onStageCleared(gameMode, levelInfo.level, targetScore, starCount, fails, levelInfo.turnsPlayed);
            }

            ((GameCore) Gdx.app.getApplicationListener()).sendBoolEvent(
					playerData.getScoreAt(gameMode,  levelInfo.level), levelInfo.level,
					beatMaxModeLevel, playerData.getStarAt(gameMode, levelInfo.level), gameMode);
		} else {
			((GameCore) Gdx.app.getApplicationListener()).startBackgroundThread(levelInfo.level, gameMode, targetScore, fails);
			// game mode
			((GameCore) Gdx.app.getApplicationListener()).sendLevelEvent(gameMode, playerData.getScore(gameMode), playerData.getStar(gameMode));
		}

		int starsSum = 0;
		// The star total covers the whole mode after this level's stars were saved above.
		int count = playerData.getLevelCount(gameMode);
		// Level numbers run from 1 up to and including getLevelCount, and the stars of every level
		// in the mode are added up.
		for (int x = 1; x <= count; x++) {
			int numberStar = playerData.getStarAt(gameMode, x);
			starsSum += numberStar;
		}
		((GameCore) Gdx.app.getApplicationListener()).sendIntPairEvent(starsSum, gameMode);

		// * * *
		// Score labels
		// * * *
		showScoreLabels();

		// * * *
		// Menu
		// * * *
		ImageButton btnHome = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_home"));
		btnHome.setPosition(54.5f, 19f);
		contentLayer.addActor(btnHome);

		// Goes back to the level scene through runWithTransition.
		btnHome.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				// runWithTransition runs before dismiss so that any pending star coins are paid before the
				// scene changes.
				runWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();
						((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneType.LEVEL);
					}
				}));
			}
		}));

		ImageButton btnShare = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_share"));
		btnShare.setPosition(btnHome.getX() + 119, 19f);
		contentLayer.addActor(btnShare);

		btnShare.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) Gdx.app.getApplicationListener()).showRewardedAdWithIds(targetScore, GameMode.toIndex(levelInfo.mode), levelInfo.level, starCount, new Callback() {
					@Override
					public void run() {

					}
				});
			}
		}));

		ImageButton btnRetry = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_retry2"));
		btnRetry.setPosition(btnShare.getX() + 119, 19f);
		contentLayer.addActor(btnRetry);

		// Saves the same level as current and restarts it once the transition ends; showNormalWall
		// is called right after the transition is requested, not inside it.
		btnRetry.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				runWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();

						playerData.setCurrentLevel(GameMode.toIndex(levelInfo.mode), levelInfo.level);
						playerData.save();
						gameScreen.startLevel();
					}
				}));

				((GameCore) Gdx.app.getApplicationListener()).showNormalWall();
			}
		}));

		final ImageButton btnNext = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_next"));
		btnNext.setPosition(btnRetry.getX() + 119, btnHome.getY());
		contentLayer.addActor(btnNext);

		btnNext.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				// When the cleared level equals getLevelCount, it is the last level of the mode, so
				// no next level is started. Mode 3 offers the hard map, and every other mode shows
				// a message and then switches to the hard level scene.
				if (levelInfo.level == playerData.getLevelCount(gameMode)) {
					if (gameMode == 3) {
						// Declining switches to the level scene; accepting does nothing here.
						HardMapDialog hardMapDialog = new HardMapDialog(LanguageManager.getInstance().getString("suggest_hard_map_description"), 0.65f, new
								ConfirmListener() {
									@Override
									public void onDeclined() {
										((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneType.LEVEL);
									}

									@Override
									public void onAccepted() {

									}
								});
						addActor(hardMapDialog);
					} else {
						// Placed 100 px above the button row; once it closes, the scene switches
						// to LEVEL_HARD.
						MessageDialog messageDialog = new MessageDialog(LanguageManager.getInstance().getString("problem_game_level"), 160, btnNext.getY() + 100);
						messageDialog.scheduleDismiss();
						messageDialog.setOnClose(new Callback() {
							@Override
							public void run() {
								((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneType.LEVEL_HARD);
							}
						});
						addActor(messageDialog);
					}

				} else {
					// Saves level + 1 as current, sets IsNextLevel and starts it after the
					// transition.
					runWithTransition(Actions.run(new Runnable() {

						@Override
						public void run() {
							dismiss();

							playerData.setCurrentLevel(GameMode.toIndex(levelInfo.mode),
									levelInfo.level + 1);
							playerData.putBoolean("IsNextLevel", true);
							playerData.save();
							gameScreen.startLevel();
						}
					}));

					((GameCore) Gdx.app.getApplicationListener()).showNormalWall();
				}
			}
		}));

		// * * *
		// star
		// * * *
		showGreyStar(panel.getX() + 51, panel.getY() + 248, 0, 0);
		showGreyStar(panel.getX() + 192, panel.getY() + 269, 0, 0);
		showGreyStar(panel.getX() + 330, panel.getY() + 248, 0, 0);

		// Any touch on the dialog removes popupGroup if one is set. Returning true also makes this
		// listener receive the rest of that touch.
		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, final float x, final float y, int pointer, int button) {
				if (popupGroup != null) {
					popupGroup.remove();
					popupGroup = null;
				}

				return true;
			}
		});

		playerData.updateMaxLevelPlayed(GameMode.toIndex(levelInfo.mode), levelInfo.level);
		playerData.save();

		// Logs only levels 1, 2, 5, 10, 15 and multiples of 20; for example, level 40 logs
		// "wfinishlevel40" with "Level_40".
		if (levelInfo.level == 1 || levelInfo.level == 2 || levelInfo.level == 5
				|| levelInfo.level == 10 || levelInfo.level == 15 || (levelInfo.level % 20 == 0)) {
			((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("wfinishlevel" + levelInfo.level, "mode" + gameMode, "Level_" + levelInfo.level);
		}
	}
	@Override
	protected void onExit() {
		if (gameScreen != null) {
			((GameCore) Gdx.app.getApplicationListener()).getSceneSwitcher().switchScene(SceneType.LEVEL);
		}
	}
}

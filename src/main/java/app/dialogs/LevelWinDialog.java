package app.dialogs;

import static actions.Actions.*;

import actions.Action;
import actions.Actions;
import app.audio.LanguageManager;
import app.audio.SceneSwitcher.SceneType;
import app.audio.SoundManager.SoundEffect;
import app.game.GameView.ConfirmListener;
import app.game.GameView.Runnable2;
import app.game.LevelManager;
import app.game.LevelManager.GameMode;
import app.play.PlayScreen;
import app.thunder.AnimatedEffect;
import assets.Assets;
import assets.FileUtils;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import core.AppContainer;
import game.board.AnimatedActor;
import game.board.CoinCounter2;
import game.board.ImageButton;
import game.board.PromoPanel;
import game.board.TextLabel;
import game.board.TextureImage;
import game.board.TexturedSprite;
import math.Easing;
import math.RandomUtil;
import math.Vector2;
import scene.Group;
import scene.InputEvent;
import scene.InputListener;
import scene.Touchable;

/**
 * Win dialog displayed when the player clears a level.
 * <p>
 * This dialog shows the score, stars and coin rewards for the
 * current level and reports them to analytics services.
 * </p>
 */
public class LevelWinDialog extends BaseDialog {
	private static final int CHEST_RISE_DY = 70;
	private static final int AD_COIN_REWARD = 100;

	private static final float EFFECT_SCALE = 4f;

	private TextLabel currentScoreLabel;
	private LevelManager levelInfo;
	private Group panel;
	private int starCount;
	private int bestScore;
	private ScreenState state;
	private CoinCounter2 coinCounter;
	private int coinsAtStart;
	private int gameMode;
	private boolean beatRecord = false;
	private Group freeCoinGroup;
	private ImageButton chest;
	private Group popupGroup;
	private int displayedScore;
	private int targetScore;
	private int pendingCoins;
	private boolean rewardGiven = false;
	private PlayScreen gameScreen;

	public LevelWinDialog(PlayScreen mainScreen) {
		super();
		soundManager.playSound(SoundEffect.DailyReward);
		this.gameScreen = mainScreen;
	}

	private void flyCoinToCounter(final float x, final float y) {
		final TexturedSprite coin = new TexturedSprite(Assets.atlas().findRegion("coin"));
		coin.setPosition(x, y);
		coin.setColor(1, 1, 1, 0);
		content.addActor(coin);
		soundManager.playSound(SoundEffect.GetCoin);
		coin.addAction(sequence(alphaTo(1, 0.1f), moveTo(coinCounter.getX() + 5, coinCounter.getY() + 5, 0.5f),
				alphaTo(0, 0.1f), run(new Runnable() {
					@Override
					public void run() {
						// The guard stops the counter from paying more than pendingCoins. If
						// onHide has already paid the remainder, a coin that is still in flight
						// credits nothing.
						if (pendingCoins > 0) {
							settings.addCoin(10);
							settings.save();
							pendingCoins -= 10;
						}
						coin.remove();
						coinCounter.setCount(settings.getCoin());
					}
				})));
	}

	private void burstCoinsReward(final float targetX, final float targetY, final int amount) {
		final Group burstGroup = new Group();
		addActor(burstGroup);

		final TextureImage blur = new TextureImage(Assets.atlas().findRegion("blur"));
		blur.setSize(gameScreen.getWidth(), gameScreen.getHeight());
		burstGroup.addActor(blur);

		float centerX = gameScreen.getWidth() / 2.0f;
		float centerY = gameScreen.getHeight() / 2.0f;

		for (int i = 0; i < 10; i++) {
			final TextureImage coin = new TextureImage(Assets.atlas().findRegion("coin"));
			coin.setZIndex(1);
			coin.setScale(0.1f);
			// Coins start on a 7 by 7 grid of 50-unit steps around the screen centre, so they can
			// land anywhere up to 150 units off centre in each direction.
			coin.setPosition(centerX + RandomUtil.randomInt(-3, 3) * 50, centerY + RandomUtil.randomInt(-3, 3) * 50);
			burstGroup.addActor(coin);

			coin.addAction(sequence(
					scaleTo(1.2f, 1.2f, 0.5f, Easing.easeOut),
					delay(0.5f),
					moveTo(targetX, targetY, 0.4f),
					run(new Runnable() {
				@Override
				public void run() {
					coin.remove();
					soundManager.playSound(SoundEffect.GetCoin);
					// Only the blur is left once the last coin has arrived
					if (burstGroup.getTouchState().count == 1) {
						burstGroup.remove();
						settings.addCoin(amount);
						settings.save();
						coinCounter.setCount(settings.getCoin());
					}
				}
			})));
		}
	}

	private void showStarEffect(final float x, final float y, final float delay, float darkAmount) {
		final TextureImage starImage = new TextureImage(Assets.atlas().findRegion("win_star_star"));
		starImage.setTouchable(Touchable.disabled);
		starImage.setOrigin(starImage.getWidth() / 2, starImage.getHeight() / 2);
		starImage.setRotation(darkAmount);
		starImage.setPosition(x + 37, y + 11);
		starImage.setColor(1, 1, 1, 0);
		starImage.setPivot(12, 12);
		content.addActor(starImage);

		starImage.addAction(sequence(delay(delay), parallel(alphaTo(1, 0.2f), scaleTo(1, 1, 0.4f, Easing.easeBounce)),
				run(new Runnable() {
					@Override
					public void run() {
						soundManager.playSound(SoundEffect.Select);
						// The first star is shown with zero delay and flies no coin, so only stars
						// two and three fly coins. This matches the (starCount - 1) * 10 held in
						// pendingCoins.
						if (delay > 0) {
							flyCoinToCounter(x + 20, y + 20);
						}
						AnimatedActor effect = new AnimatedActor("effects/win_star_bg2.xml", Assets.effectsFolder());
						effect.setPosition(x + 56, y + 63);
						content.addActor(effect);
						effect.resetAnimation();
						TextureImage lion33 = new TextureImage(Assets.atlas().findRegion("win_star_lion"));
						lion33.setPosition(x + 36, y + 61);
						lion33.setColor(1, 1, 1, 0);
						lion33.addAction(sequence(delay(0.2f), alphaTo(1, 0.3f)));
						content.addActor(lion33);
					}
				})));
	}

	private void showGreyStar(float x, float y, float rotation, float delay) {
		TextureImage greyStar = new TextureImage(Assets.atlas().findRegion("win_star_grey"));
		greyStar.setOrigin(greyStar.getWidth() / 2, greyStar.getHeight() / 2);
		greyStar.setRotation(rotation);
		greyStar.setPosition(x, y);
		greyStar.setColor(1, 1, 1, 0);
		content.addActor(greyStar);

		greyStar.addAction(sequence(delay(delay), alphaTo(1, 0.2f)));
	}

	private void showScoreLabels() {
		TexturedSprite txtBestScore = new TexturedSprite(Assets.atlas().findRegion("txt_best_score"));
		txtBestScore.setPosition(panel.getX() + 205, panel.getY() + 90);
		content.addActor(txtBestScore);

		TextLabel bestScore = new TextLabel("" + this.bestScore, "button");
		bestScore.setPosition(panel.getX() + 331, txtBestScore.getY() - 2);
		content.addActor(bestScore);

		TexturedSprite txtCurrentScore = new TexturedSprite(Assets.atlas().findRegion("txt_current_score"));
		txtCurrentScore.setPosition(panel.getX() + 205, panel.getY() + 147);
		content.addActor(txtCurrentScore);

		currentScoreLabel = new TextLabel("0", "button");
		currentScoreLabel.setPosition(panel.getX() + 331, txtCurrentScore.getY() - 5);
		content.addActor(currentScoreLabel);
	}

	private void showRateDialog() {
		// * * *
		// Show rate us dialog
		// * * *
		RateDialog dlg = new RateDialog();
		dlg.setOnFinish(new Runnable2() {
			@Override
			public void run() {
				// The starting coin count is taken again after the rate dialog finishes, so coins
				// given during that dialog are included.
				coinsAtStart = settings.getCoin();
			}
		});

		this.addActor(dlg);
	}

	/** Advances the score counter animation. */
	@Override
	public void update(float delta) {
		super.update(delta);

		if (state == ScreenState.IncreasePoint) {
			// Each frame the score advances by 17% of the remaining gap, but never by less than
			// 30. From 0 towards 1000 the first step is 170, and once fewer than about 177 points
			// remain it moves in steps of 30. The last step snaps to the target.
			int diff = (int) ((targetScore - displayedScore) * 0.17);
			if (diff < 30) {
				diff = 30;
			}

			if (displayedScore + diff >= targetScore) {
				displayedScore = targetScore;
				state = ScreenState.Active;

				if (targetScore > bestScore && gameMode != 1) {
					// New High Score!
					TextureImage highScore = new TextureImage(Assets.atlas().findRegion("new_high_score"));
					highScore.setTouchable(Touchable.disabled);
					highScore.setPosition(491, 578);
					highScore.setScale(EFFECT_SCALE);
					highScore.setColor(1, 1, 1, 0);
					content.addActor(highScore);

					highScore.addAction(sequence(delay(2.5f), alphaTo(1, 0.2f),
							scaleTo(1, 1, 0.5f, Easing.easeBounce), run(new Runnable() {
								@Override
								public void run() {
									soundManager.playSound(SoundEffect.MakeSpecial);
								}
							})));
				}

				if (starCount >= 1) {
					showStarEffect(panel.getX() + 51, panel.getY() + 248, 0, 0);
				}

				if (starCount >= 2) {
					showStarEffect(panel.getX() + 192, panel.getY() + 269, 0.4f, 0);
				}

				if (starCount >= 3) {
					showStarEffect(panel.getX() + 330, panel.getY() + 248, 0.8f, 0);
				}

                addAction(sequence(delay(2.0f), run(new Runnable() {

                    @Override
                    public void run() {
                            // The rate dialog is skipped once it has been shown 20 times, or once
                            // the video countdown reward was granted. Otherwise it shows when the
                            // first-launch prompt is due, or when "dontshowagain" is unset and the
                            // level is 12 or a multiple of 10 above 10.
                            if (!settings.shouldShowFirstLaunchPrompt() && (settings.getBoolean("dontshowagain") || (levelInfo.level != 12 && (levelInfo.level % 10 != 0 || levelInfo.level <= 10))) || settings.getIntOr("ShowRateCount", 0) >= 20 || rewardGiven) {
                                if (popupGroup == null && (levelInfo.level == 3 || levelInfo.level == 10 || levelInfo.level == 30)) {
                                    settings.getBoolean("ShareFBWinClick");
                                }
                            } else {
                                // The count goes up before the dialog opens, so the cap of 20
                                // applies even if the player never finishes the rate dialog.
                                settings.putInt("ShowRateCount", settings.getIntOr("ShowRateCount", 0) + 1);
                                settings.save();

                                showRateDialog();
                            }
                    }
                })));
			} else {
				displayedScore += diff;
			}

			currentScoreLabel.setText("" + displayedScore);
		}
	}

	@Override
	protected void startIncreasePoints() {
		state = ScreenState.IncreasePoint;

		soundManager.playSound(SoundEffect.Firework);

		chest.addAction(sequence(moveBy(0, CHEST_RISE_DY, 0.2f, Easing.easeOut), run(new Runnable() {
			@Override
			public void run() {
				AnimatedActor effect = new AnimatedActor("effects/gold_box_smoke.xml", Assets.atlas());
				effect.setPosition(chest.getX() + chest.getWidth() / 2, chest.getY() + 30);
				content.addActor(effect);
				effect.resetAnimation();

				AnimatedEffect brush = new AnimatedEffect(
						Assets.effectsAtlas().findRegion("light_yellow"), 0.13f);
				brush.setZIndex(4);
				brush.setScale(1.6f);
				brush.setPosition(
						chest.getX() + (chest.getWidth() - brush.getWidth()) / 2,
						chest.getY() + 60);
				content.addActorAfter(chest, brush);
			}
		})));

		chest.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) AppContainer.holder.get()).showDirectWall(new Runnable2() {
					@Override
					public void run() {
						soundManager.playSound(SoundEffect.GetCoin);
						Vector2 local = coinCounter
								.localToStageCoordinates(new Vector2(0, 0));
						final int regmax = 50;
						burstCoinsReward(local.x, local.y, regmax);

						((GameCore) AppContainer.holder.get()).logAnalyticsEvent("my_ads", "video_reward", "win_chest_50");
					}
				});

				// Touch is turned off right after the first click, so the chest reward can be
				// claimed only once per dialog.
				chest.setTouchable(Touchable.disabled);
			}
		}));

		// watchCount is the value before this win's increment. The countdown offer therefore
		// appears on the win after 15 earlier wins have been counted, and only from the third
		// launch on.
		final int watchCount = settings.getIntOr("countWatchVideoFor100Coins", 0);
		settings.putInt("countWatchVideoFor100Coins", watchCount + 1);
		settings.save();
		((GameCore) AppContainer.holder.get()).requestRewardInterstitial(new Runnable2() {
			@Override
			public void run() {

				if (watchCount >= 15 && settings.getInt("launch_count") >= 3) {
					// Setting rewardGiven stops the rate dialog in update from opening over the
					// video countdown.
					rewardGiven = true;
					// The counter is reset as soon as the offer is made, so the next offer needs
					// another run of wins whatever the player chooses.
					settings.putInt("countWatchVideoFor100Coins", 0);
					settings.save();

					VideoCountdownDialog dlg = new VideoCountdownDialog(new Runnable2() {
						@Override
						public void run() {
								((GameCore) AppContainer.holder.get()).showRewardInterstitial(new ConfirmListener() {
									@Override
									public void onConfirm() {}

									@Override
									public void onDismiss() {
										soundManager.playSound(SoundEffect.GetCoin);
										Vector2 local = coinCounter
												.localToStageCoordinates(new Vector2(0, 0));
										burstCoinsReward(local.x, local.y, 100);
										if (freeCoinGroup != null) {
											FileUtils.addActionSafe(freeCoinGroup, Actions.run(new Runnable() {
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
	protected void scheduleStart() {
		FileUtils.addAction(content, run(new Runnable() {

			@Override
			public void run() {
				startIncreasePoints();
			}
		}));
	}

	@Override
	protected void onHide(Action action) {
		super.onHide(action);

		// Any star coins whose fly animation has not finished are paid in one step, so closing the
		// dialog early still grants the full star reward.
		if (pendingCoins > 0) {
			settings.addCoin(pendingCoins);
			settings.save();
			pendingCoins = 0;
		}
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();

		content.setVisible(false);

		levelInfo = gameScreen.getLevelData();
		gameMode = GameMode.toIndex(levelInfo.mode);

		gameScreen.getHeight();
		content.getY();

		coinsAtStart = settings.getCoin();

		// * * *
		// Title
		// * * *
		TexturedSprite dlgTitle = new TexturedSprite(Assets.atlas().findRegion("dlg_title"));
		dlgTitle.setPosition(139, 966 - 272);
		content.addActor(dlgTitle);
		PromoPanel promo = null;
		if (settings.getInt("launch_count") >= 3) {
			promo = new PromoPanel("com.example.promogame");
			promo.setPosition(640 - promo.getWidth() -20, dlgTitle.getY() + dlgTitle.getHeight() - 10);
			content.addActor(promo);
		}
		// The win model moves 40 units left only when the promo panel exists and is active, so the
		// two do not overlap.
		final boolean shiftLeft = promo != null && promo.isActive();
		final float dlgTitleShiftX = shiftLeft ? -40 : 0;
		TextureImage winModel = new TextureImage(Assets.atlas().findRegion("model_win"));
		winModel.setPosition(dlgTitle.getX() + dlgTitleShiftX, dlgTitle.getY() + dlgTitle.getHeight() - 5);
		content.addActorAfter(dlgTitle, winModel);
		
		final LanguageManager lang = LanguageManager.getInstance();
		TextLabel dlgTitleLabel = new TextLabel(lang.getString("dlg_title_win"),
				"fntTitle");
		dlgTitleLabel.setAlignment(4);
		dlgTitleLabel.setFontScale(0.9f);
		dlgTitleLabel.setWidth(dlgTitle.getWidth() - 30);
		dlgTitleLabel.setPosition(dlgTitle.getX() + 15, dlgTitle.getY() + 20);
		dlgTitleLabel.setAlignment(1);
		content.addActor(dlgTitleLabel);

		// * * *
		// Bang xep hang
		// * * *
		panel = FileUtils.createBoard();
		panel.setPosition(77, 262);
		content.addActor(panel);

		TexturedSprite panelItem = new TexturedSprite(Assets.atlas().findRegion("win_item1"));
		panelItem.setPosition(panel.getX() + 99, panel.getY() + 59);
		content.addActor(panelItem);

		chest = new ImageButton(Assets.atlas().findRegion("chest"));
		// The chest starts 70 units below its resting place, and startIncreasePoints raises it by
		// CHEST_RISE_DY, which is also 70. The two values must stay equal.
		chest.setPosition(panel.getX() + 29, panel.getY() + 43 - 70f);
		chest.setTouchable(Touchable.disabled);
		content.addActor(chest);

		// * * *
		// Free Coin label
		// * * *
		TexturedSprite freeCoin = new TexturedSprite(Assets.atlas().findRegion("free_coin_bg"));
		freeCoinGroup = new Group();
		freeCoinGroup.setSize(freeCoin.getWidth(), freeCoin.getHeight());
		freeCoinGroup.setPosition(76, 141);
		content.addActor(freeCoinGroup);
		freeCoinGroup.addActor(freeCoin);

		TexturedSprite freeCoinText = new TexturedSprite(Assets.atlas().findRegion("free_coin_text"));
		freeCoinText.setPosition(25, 21);
		freeCoinGroup.addActor(freeCoinText);

		ImageButton btnVideo = new ImageButton(Assets.atlas().findRegion("btn_video_free"));
		btnVideo.setPosition(327, 21);
		btnVideo.setZIndex(1);
		btnVideo.setScale(1.1f);
		freeCoinGroup.addActor(btnVideo);

		TextureImage coin = new TextureImage(Assets.atlas().findRegion("win_item2"));
		coin.setZIndex(1);
		coin.addAction(repeatForever(rotateBy(10, 0.15f)));
		coin.setPosition(btnVideo.getX() + (btnVideo.getWidth() - coin.getWidth()) / 2,
				(btnVideo.getY() + (btnVideo.getHeight() - coin.getHeight()) / 2) + 9);
		coin.setScale(0.8f);
		freeCoinGroup.addActorAfter(btnVideo, coin);

		btnVideo.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) AppContainer.holder.get()).logAnalyticsEvent("my_ads", "video_reward", "win_dlg_100_coin");

				((GameCore) AppContainer.holder.get()).showRewardedVideo(new ConfirmListener() {
					@Override
					public void onConfirm() {}

					@Override
					public void onDismiss() {
						soundManager.playSound(SoundEffect.GetCoin);
						Vector2 local = coinCounter
								.localToStageCoordinates(new Vector2(0, 0));
						burstCoinsReward(local.x, local.y, AD_COIN_REWARD);
						if (freeCoinGroup != null) {
							FileUtils.addActionSafe(freeCoinGroup, Actions.run(new Runnable() {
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
		coinCounter = new CoinCounter2();
		coinCounter.setPosition(5, dlgTitle.getY() + dlgTitle.getHeight() + 77 - coinCounter.getHeight());
		content.addActor(coinCounter);

		// * * *
		// Score
		// * * *
		bestScore = 0;
		// bestScore is read before the new score is saved, so it still holds the previous record.
		// The new-high-score banner in update and the beatRecord check both compare against that
		// older value.
		targetScore = gameScreen.getScore();
		// Invalid modes keep a single score for the whole mode, while valid modes keep a score for
		// each level. The same split decides which analytics events are sent below.
		if (!settings.isValidMode(gameMode)) {
			bestScore = settings.getScore(gameMode);
		} else {
			bestScore = settings.getScoreAt(gameMode,levelInfo.level);
		}
		if (targetScore > bestScore) {
			if (!settings.isValidMode(gameMode)) {
				settings.setScore(gameMode, targetScore);
			} else {
				settings.setLevelScore(gameMode,levelInfo.level, targetScore);
			}
		}

		// Any score below star2 still counts as one star, because this dialog is only shown for a
		// cleared level.
		if (targetScore >= levelInfo.star3) {
			starCount = 3;
		} else {
			if (targetScore >= levelInfo.star2) {
				starCount = 2;
			} else {
				starCount = 1;
			}
		}

		// beatRecord needs three stars, a previous best above zero that is now beaten, and a score
		// more than 9% over star3. For example, with star3 at 1000 the score must exceed 1090.
		if (starCount >= 3 && (bestScore > 0 && targetScore > bestScore)) {
			if (targetScore > levelInfo.star3 * 1.09) {
				beatRecord = true;
			}
		}
		
		boolean beatMaxModeLevel = false;
		// The flag for the next level is set only the first time this level is cleared. That is
		// why beatMaxModeLevel and the user property are sent only when a new level is unlocked.
		if (!settings.getBoolean(gameMode + "_Active" + (levelInfo.level + 1))) {
			settings.putBoolean(gameMode + "_Active" + (levelInfo.level + 1), true);
			beatMaxModeLevel = true;

			// Record new map
			((GameCore) AppContainer.holder.get()).setUserProperty("Level_" + gameMode, (levelInfo.level + 1) + "");
		}

		// Only a higher star count is written, so replaying a level for fewer stars never lowers
		// the stored best.
		int maxStarOfLevel = settings.getStarAt(gameMode, levelInfo.level);
		if (maxStarOfLevel < starCount) {
			settings.setLevelStar(gameMode, levelInfo.level, starCount);
		}

		// One star earns nothing here and each extra star earns 10 coins, so 3 stars gives 20.
		// These coins are paid out 10 at a time by flyCoinToCounter for the second and third
		// stars, and onHide pays whatever is left.
		pendingCoins = (starCount - 1) * 10;

		// The fail count is read before it is cleared, so the analytics calls below still receive
		// how many times the player failed before this win.
		int fails = settings.getIntOr(gameMode + "_Fail" + levelInfo.level, 0);
		settings.putInt(gameMode + "_Fail" + levelInfo.level, 0);
		settings.putInt("extra_move_" + levelInfo.level, 0);
		settings.resetFailCount(levelInfo.level);
		settings.save();

		// log event win mode
		if (settings.isValidMode(gameMode)) {
            if (levelInfo.stage >= 5) {
                ((GameCore) AppContainer.holder.get()).onStageCleared(gameMode, levelInfo.level, targetScore, starCount, fails, levelInfo.stage);
            }

            ((GameCore) AppContainer.holder.get()).sendBoolEvent(
					settings.getScoreAt(gameMode,  levelInfo.level), levelInfo.level,
					beatMaxModeLevel, settings.getStarAt(gameMode, levelInfo.level), gameMode);
		} else {
			((GameCore) AppContainer.holder.get()).startBackgroundThread(levelInfo.level, gameMode, targetScore, fails);
			// game mode
			((GameCore) AppContainer.holder.get()).sendLevelEvent(gameMode, settings.getScore(gameMode), settings.getStar(gameMode));
		}

		int starsSum = 0;
		int count = settings.getModeCode(gameMode);
		// Level numbers run from 1 up to and including getModeCode, and the stars of every level
		// in the mode are added up.
		for (int x = 1; x <= count; x++) {
			int numberStar = settings.getStarAt(gameMode, x);
			starsSum += numberStar;
		}
		((GameCore) AppContainer.holder.get()).sendIntPairEvent(starsSum, gameMode);

		// * * *
		// Score labels
		// * * *
		showScoreLabels();

		// * * *
		// Menu
		// * * *
		ImageButton btnHome = new ImageButton(Assets.atlas().findRegion("btn_home"));
		btnHome.setPosition(54.5f, 19f);
		content.addActor(btnHome);

		btnHome.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				// onHide runs before dismiss so that any pending star coins are paid before the
				// scene changes.
				onHide(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();
						((GameCore) AppContainer.holder.get()).getLoadingScreen().switchScene(SceneType.LEVEL);
					}
				}));
			}
		}));

		ImageButton btnShare = new ImageButton(Assets.atlas().findRegion("btn_share"));
		btnShare.setPosition(btnHome.getX() + 119, 19f);
		content.addActor(btnShare);

		btnShare.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				((GameCore) AppContainer.holder.get()).showRewardedAdWithIds(targetScore, GameMode.toIndex(levelInfo.mode), levelInfo.level, starCount, new Runnable2() {
					@Override
					public void run() {

					}
				});
			}
		}));

		ImageButton btnRetry = new ImageButton(Assets.atlas().findRegion("btn_retry2"));
		btnRetry.setPosition(btnShare.getX() + 119, 19f);
		content.addActor(btnRetry);

		btnRetry.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				onHide(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();

						settings.setCurrentLevel(GameMode.toIndex(levelInfo.mode), levelInfo.level);
						settings.save();
						gameScreen.startLevel();
					}
				}));

				((GameCore) AppContainer.holder.get()).showNormalWall();
			}
		}));

		final ImageButton btnNext = new ImageButton(Assets.atlas().findRegion("btn_next"));
		btnNext.setPosition(btnRetry.getX() + 119, btnHome.getY());
		content.addActor(btnNext);

		btnNext.setClickAction(run(new Runnable() {
			@Override
			public void run() {
				// When the cleared level equals getModeCode, it is the last level of the mode, so
				// no next level is started. Mode 3 offers the hard map, and every other mode shows
				// a message and then switches to the hard level scene.
				if (levelInfo.level == settings.getModeCode(gameMode)) {
					if (gameMode == 3) {
						HardMapDialog f = new HardMapDialog(LanguageManager.getInstance().getString("suggest_hard_map_description"), 0.65f, new
								ConfirmListener() {
									@Override
									public void onConfirm() {
										((GameCore) AppContainer.holder.get()).getLoadingScreen().switchScene(SceneType.LEVEL);
									}

									@Override
									public void onDismiss() {

									}
								});
						addActor(f);
					} else {
						MessageDialog f = new MessageDialog(LanguageManager.getInstance().getString("problem_game_level"), 160, btnNext.getY() + 100);
						f.scheduleDismiss();
						f.setOnClose(new Runnable2() {
							@Override
							public void run() {
								((GameCore) AppContainer.holder.get()).getLoadingScreen().switchScene(SceneType.LEVEL_HARD);
							}
						});
						addActor(f);
					}

				} else {
					onHide(Actions.run(new Runnable() {

						@Override
						public void run() {
							dismiss();

							// The next level is saved as the current level before startLevel, so
							// the play screen loads level + 1.
							settings.setCurrentLevel(GameMode.toIndex(levelInfo.mode),
									levelInfo.level + 1);
							settings.putBoolean("IsNextLevel", true);
							settings.save();
							gameScreen.startLevel();
						}
					}));

					((GameCore) AppContainer.holder.get()).showNormalWall();
				}
			}
		}));

		// * * *
		// star
		// * * *
		showGreyStar(panel.getX() + 51, panel.getY() + 248, 0, 0);
		showGreyStar(panel.getX() + 192, panel.getY() + 269, 0, 0);
		showGreyStar(panel.getX() + 330, panel.getY() + 248, 0, 0);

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

		settings.updateMaxLevelPlayed(GameMode.toIndex(levelInfo.mode), levelInfo.level);
		settings.save();

		// This event is logged only for levels 1, 2, 5, 10 and 15 and for every twentieth level.
		if (levelInfo.level == 1 || levelInfo.level == 2 || levelInfo.level == 5
				|| levelInfo.level == 10 || levelInfo.level == 15 || (levelInfo.level % 20 == 0)) {
			((GameCore) AppContainer.holder.get()).logAnalyticsEvent("wfinishlevel" + levelInfo.level, "mode" + gameMode, "Level_" + levelInfo.level);
		}
	}
	@Override
	protected void onBackPressed() {
		if (gameScreen != null) {
			((GameCore) AppContainer.holder.get()).getLoadingScreen().switchScene(SceneType.LEVEL);
		}
	}
}

package app.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import game.scene.GameConfig;

/**
 * The platform's services (ads, store, Play Games, analytics) as the game calls them. Nested
 * interfaces give the listener shapes used by callers.
 */
public interface GameView {

	void setBannerPosition(boolean top);

	void showRewardInterstitial(ConfirmListener listener);

	/**
	 * A separate no-argument callback type, kept apart from java.lang.Runnable so callers pass it
	 * where a view step has finished.
	 */
	public interface Callback {
		void run();
	}

	public interface ConfirmListener {
		void onDeclined();

		void onAccepted();
	}

	void openMarketPage(String packageName);

	public interface PickListener {
		void onPick(int row, int col);
	}

	public interface ClickHandler {
		void onEvent(Actor actor);
	}

	/**
	 * onMovesAdded reports the moves granted and the stage point they come from; onCancel reports
	 * that none were taken.
	 */
	public interface ExtraMovesListener {
		void onCancel();

		void onMovesAdded(int moves, float x, float y);
	}

	void setScreenName(String screenName);

	void setUserProperty(String key, String value);

	public interface BoardListener {
		void onBlockerBroken(Actor tile);

		void onBoxCleared(Actor tile);

		void onBigLockerHit(Actor piece);

		void onToxicBlockerBroken(Actor tile);

		void onSkeletonHit(Actor skeleton);

		void onPyramidBuilt(Actor tile);

		void onBigPyramidBuilt(Actor tile);

		void onColorLockerHit(Actor icon);

		void onBoatRockCollected(Actor rock);

		void onSLockerBroken(Actor tile);

		void onBigSLockerHit(Actor blocker);

		void onRockBackplaneBroken(Actor cell);

		void onGoldFound(Actor gold);

		void onChainBroken(Actor tile);

		void onIceBroken(Actor tile);

		void onSuperChainBroken(Actor tile);

		void onTorchLit(Actor tile);

		void collectPower(Actor tile);

		void collectPower2(Actor tile);

		void onBoardIdle();

		void onSpiderCleared(Actor actor);

		Cell.BoostKind getArmedBooster();

		void addChild(Actor child);

		void onKeyCollected(Actor key);

		void onCoinCollected(Actor coin);

		void onTileCollected(Actor tile, Cell.TileType type, boolean doubled);

		void onBoosterUsed();

		void pause();

		void onLevelFinished();

		void onStretchReleased();

		void onTutorialStep();

		void onFlipCleared(Actor actor);

		void onSpecialsSkipped();

		void runLater(Actor actor, Callback callback);

		void onBugCollected(Actor actor);

		void addTime(float x, float y, float seconds);

		void onPraise(int kind);

		void runBonusRounds(int rounds, Callback callback);

		void onBonusMoveSpent(boolean visible);

		void setSwapping(boolean swapping);

		void addScore(float col, float row, int score);

		void updateMoves();

		void onRefreshFailed();

		void onTurnEnded();
	}

	void showBanner();

	void hideBanner();

	void onSettingsSaved();

	void exitGame();

	void showAchievements();

	void onBoosterSaved(String boosterKey);

	void updateLastLevel(int gameMode, int lastLevel);

	void sendIntPairEvent(int starsSum, int gameMode);

	/**
	 * score and stars are the won level's stored best; beatMaxModeLevel is true when the win
	 * unlocked the next level of its mode.
	 */
	void sendBoolEvent(int score, int level, boolean beatMaxModeLevel, int stars, int gameMode);

	void sendLevelEvent(int gameMode, int score, int stars);

	void showSmartWall(GameConfig.ButtonKind type, Callback callback);

	/**
	 * turnsPlayed is how many turns the won level took; the win dialog sends this only from five
	 * turns on.
	 */
	void onStageCleared(int gameMode, int level, int targetScore, int stars, int fails, int turnsPlayed);

	void showRewardedAdWithIds(int targetScore, int gameMode, int level, int stars, Callback callback);

	void requestRewardInterstitial(Callback callback);

	void checkGameInstalled(String packageName, Callback callback);

	void requestRewardedVideo(Callback callback);

	void openDeveloperPage();

	void startBackgroundThread(int level, int gameMode, int targetScore, int fails);

	boolean requestReview();

	void logAnalyticsEvent(String eventName, String paramName, String paramValue);

	void showRewardedVideo(ConfirmListener listener);

}

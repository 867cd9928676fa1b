package app.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import game.scene.GameConfig;

/**
 * Callbacks from game logic into the presentation layer. Nested interfaces give the listener
 * shapes used by callers.
 */
public interface GameView {

	void setSoundEnabled(boolean enabled);

	void addListener(ConfirmListener listener);

	/**
	 * A separate no-argument callback type, kept apart from java.lang.Runnable so callers pass it
	 * where a view step has finished.
	 */
	public interface Callback {
		void run();
	}

	public interface ConfirmListener {
		void onConfirm();

		void onDismiss();
	}

	void playSound(String name);

	public interface PickListener {
		void onPick(int col, int row);
	}

	public interface ClickHandler {
		void onEvent(Actor actor);
	}

	/**
	 * onDrag reports only a column plus raw x and y coordinates; onCancel ends a drag without a
	 * final position.
	 */
	public interface DragListener {
		void onCancel();

		void onDrag(int col, float x, float y);
	}

	void logEvent(String event);

	void sendEvent(String message, String eventName);

	public interface NodeView {
		void onBlockerBroken(Actor tile);

		void collect(Actor tile);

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

		void onKeyFound(Actor key);

		void onChainBroken(Actor tile);

		void onIceBroken(Actor tile);

		void onSuperChainBroken(Actor tile);

		void onTorchLit(Actor tile);

		void collectPower(Actor tile);

		void collectCoin(Actor tile);

		void onBoardIdle();

		void onExit(Actor actor);

		Cell.BoostKind getChild();

		void addChild(Actor child);

		void removeChild(Actor child);

		void accept(Actor actor);

		void animate(Actor actor, Cell.TileType type, boolean loop);

		void play();

		void pause();

		void stop();

		void reset();

		void deselect();

		void pop(Actor actor);

		void onSpecialsSkipped();

		void setState(Actor actor, Callback callback);

		void hide(Actor actor);

		void setColor(float r, float g, float b);

		void setLayer(int layer);

		void setFrame(int frame, Callback callback);

		void setVisible(boolean visible);

		void setLocked(boolean locked);

		void setTarget(float x, float y, int layer);

		void update();

		void invalidate();

		void start();
	}

	void startGame();

	void hideBanner();

	void resetGame();

	void pauseGame();

	void refresh();

	void showMessage(String message);

	void showLevelSelect(int gameMode, int playerScore);

	void showLevelResult(int gameMode, int playerScore);

	/**
	 * levelIndex and totalLevels are passed alongside level so the view can place the level within
	 * its mode.
	 */
	void showBoard(int level, int levelIndex, boolean isCompleted, int totalLevels, int playerScore);

	void highlightCell(int newScore, int playerRank, int bonusPoints);

	void showPopup(GameConfig.ButtonKind boostType, Callback callback);

	/**
	 * blockType and variant are passed as plain ints, so any block kinds the view accepts are set
	 * by callers.
	 */
	void drawBlock(int x, int y, int width, int height, int blockType, int variant);

	void drawCell(int x, int y, int col, int row, Callback callback);

	void updateCell(Callback callback);

	void setCellText(String text, Callback callback);

	void checkRewardedVideo(Callback callback);

	void hideOverlay();

	void drawRegion(int x, int y, int width, int height);

	boolean isRunning();

	void shareScore(String subject, String message, String scoreText);

	void setListener(ConfirmListener listener);

}

package app.game;

import k6.Actor;
import t7.GameConfig;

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
	public interface Runnable2 {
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
		void onEnter(Actor actor);

		void onExit(Actor actor);

		void onTouch(Actor actor);

		void onHover(Actor actor);

		Board.Item getChild();

		void addChild(Actor child);

		void removeChild(Actor child);

		void clearChildren();

		void contains(Actor child);

		void insert(Actor actor);

		void accept(Actor actor);

		void drop(Actor actor);

		void dispatch(Actor actor);

		void animate(Actor actor, Board.TileType type, boolean loop);

		void play();

		void pause();

		void stop();

		void reset();

		void lift(Actor actor);

		void move(Actor actor);

		void focus(Actor actor);

		void select(Actor actor);

		void deselect();

		void swap(Actor actor);

		void push(Actor actor);

		void pop(Actor actor);

		void clear();

		void attach(Actor actor);

		void detach(Actor actor);

		void setState(Actor actor, Runnable2 callback);

		void bind(Actor actor);

		void unbind(Actor actor);

		void show(Actor actor);

		void hide(Actor actor);

		void setColor(float r, float g, float b);

		void setLayer(int layer);

		void setFrame(int frame, Runnable2 callback);

		void setVisible(boolean visible);

		void setTarget(float x, float y, int layer);

		void update();

		void render();

		void invalidate();

		void dismiss(Actor actor);

		void start();
	}

	void startGame();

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

	void showScore(int newScore, int playerRank, int bonusPoints);

	void showPopup(GameConfig.BoostKind boostType, Runnable2 callback);

	/**
	 * blockType and variant are passed as plain ints, so any block kinds the view accepts are set
	 * by callers.
	 */
	void drawBlock(int x, int y, int width, int height, int blockType, int variant);

	void drawCell(int x, int y, int col, int row, Runnable2 callback);

	void updateCell(Runnable2 callback);

	void setCellText(String text, Runnable2 callback);

	void highlightCell(Runnable2 callback);

	void hideOverlay();

	void drawRegion(int x, int y, int width, int height);

	boolean isRunning();

	void shareScore(String subject, String message, String scoreText);

	void setListener(ConfirmListener listener);

}

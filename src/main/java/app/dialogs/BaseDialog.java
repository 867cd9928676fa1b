/*
 * Base dialog group that defers building its widgets to the first act after it is visible and
 * staged, then slides the content layer in and marks the state Active when the transition runs its
 * callback. Closing goes through popScreen or runWithTransition, which slide the content out and
 * then remove the group; remove fires the stored callback once. Subclasses override buildContent,
 * onShow, runWithTransition and initOverlay to change layout, animations and banner handling.
 */
package app.dialogs;

import java.util.UUID;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Array;

import app.audio.SoundManager;
import app.game.GameSettings;
import app.game.GameView;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.board.TexturedSprite;
import game.scene.Assets;
import game.scene.FileUtils;

/**
 * Dialog base that builds its content on the first act once it is visible and on a stage, then
 * runs the show transition.
 */
public class BaseDialog extends Group {
	
	/**
	 * Holds the sliding content; stays null until buildContent runs on the first qualifying act.
	 */
	protected Group contentLayer;
	protected TexturedSprite blurLayer;
	enum ScreenState {
		None,
		Init,
		Active,
		IncreasePoint,
		Out
	}
	protected ScreenState state = ScreenState.None;
	protected GameView.Callback callback = null;
	
	protected boolean 	blurDisabled = false;
	protected String sceneId = UUID.randomUUID().toString();
	
	private Actor				pendingAction = null;
	protected final GameSettings playerData; 
	protected final SoundManager sounds;
	
	/**
	 * Both lookups cast the application listener to GameCore and keep its preferences and sound
	 * manager for subclasses.
	 */
	public BaseDialog() {
		playerData = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
		sounds = ((GameCore) Gdx.app.getApplicationListener()).getSoundManager();
	}
	
	@Override
	public boolean remove() {
		// Clearing the callback after running it keeps a second remove from firing it again.
		if (callback != null) {
			callback.run();
			callback = null;
		}
		
		return super.remove();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// The None check makes building happen once, and only once visible and on a stage.
		if (state == ScreenState.None && isVisible() && getStage() != null) {
			state = ScreenState.Init;
			
			buildContent();

			onShow();
		}
	}
	
	protected void onUpdate(float contentHeight, int dialogId){}
	
	protected void onTransitionDone() {
		state = ScreenState.Active;
	}
	
	protected void onShow() {
		
		FileUtils.slideInFromLeft(contentLayer, Actions.run(new Runnable() {
			public void run() {
				onTransitionDone();
			}
		}));
	}
	
	/**
	 * Before buildContent has run there is nothing to slide, so the dialog is removed at once and
	 * onRemove never runs.
	 */
	protected void runWithTransition(RunnableAction onRemove) {
		if (contentLayer != null)
			FileUtils.slideOutRight(contentLayer, onRemove);
		else
			remove();
	}
	
	protected void buildContent()
	{
		initOverlay();
		
		//blur
		blurLayer = new TexturedSprite(Assets.getDialogScreenPak().findRegion("blur"));
		blurLayer.setPosition(0, 0);
		blurLayer.setSize(800, 1344);
		addActor(blurLayer);
		
		float stageWidth = 640f;
		if (getStage() != null) {
			stageWidth = getStage().getWidth();
		}
		
		// Centres the 640-wide layout: a stage 800 wide gives an offset of 80.
		float contentOffsetX = (stageWidth - 640f) / 2;
		contentLayer = new Group();
		contentLayer.setPosition(contentOffsetX, 0);
		// Starts hidden; onShow's slide transition is applied to this layer.
		contentLayer.setVisible(false);
		addActor(contentLayer);
		
		if (blurDisabled)
			blurLayer.setVisible(false);
	}
	
	public void popScreen() // pops child dialogs first; closes this one only when it has none
	{
		Array<Actor> children = getChildren();
		boolean anotherDialog = false;
		// Walks children from last to first, so child dialogs on top close first; any child dialog
		// found keeps this one open on this call.
		for (int i = children.size - 1; i >= 0; --i) {
			Actor actor = children.get(i);
			if (actor instanceof BaseDialog) {
				((BaseDialog)actor).popScreen();
				anotherDialog = true;
			} 
		}
		
		if (!anotherDialog) {
			runWithTransition(Actions.run(new Runnable() {
				public void run() {
					BaseDialog.this.onExit();
					BaseDialog.this.dismiss();
				}
			}));
		}
	}
	
	protected void onExit() {}
	
	protected void dismiss() {
		remove();
	}
	
	public void setCallback(GameView.Callback onRemove) {
		callback = onRemove;
	}

	public void disableBlur() {
		blurDisabled = true;
	}
	
	protected void initOverlay() {
		((GameCore) Gdx.app.getApplicationListener()).showBanner();
		((GameCore) Gdx.app.getApplicationListener()).setBannerPosition(false);
	}
}

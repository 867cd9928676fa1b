/*
 * A scene2d Stage that also serves as a libGDX Screen, so one object draws a page and receives its
 * input. Showing it makes the page the input processor, catches the back key, fits the viewport to
 * the window, then runs startLoading, which shows the banner and calls the onLoaded hook that
 * subclasses fill in. Back or Escape goes through handleBack, which pops open dialogs or, when
 * none is present, calls onExit. The shared settings and sound manager are read from the running
 * GameCore while the page is constructed.
 */
package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.SoundManager;
import app.dialogs.BaseDialog;
import app.game.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class BasePage extends Stage implements Screen {

    public BasePage() {
        // ExtendViewport keeps at least 640x1066 world units and may grow up to 800x1344 to fill
        // other aspect ratios, so getWidth and getHeight fall between those bounds when subclasses
        // lay out actors.
        super(new ExtendViewport(640, 1066, 800, 1344));
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        // Without catching BACK, Android would handle the key itself rather than delivering it to
        // keyDown.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // The resize runs before startLoading so the world size is correct when onLoaded lays out
        // actors.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        startLoading();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Applying the viewport sets the GL viewport to this page's camera before drawing.
        getViewport().apply();
        act(delta);
        draw();
    }

    @Override
    public void resize(int width, int height) {
        getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean keyDown(int keyCode) {
        // back key or escape
        if ((keyCode == Input.Keys.BACK)||(keyCode == Input.Keys.ESCAPE)) {
            handleBack();
            return false;
        }
        return super.keyDown(keyCode);
    }

    public void resetOverlay(){
        // The overlay group is added last, so it sits above the actors that are already on the
        // stage; releaseOverlay undoes both the flag and the group.
        disposed = false;
        overlay = new Group();
        addActor(overlay);
    }

    protected void onHide() {

    }

    public void hide() {
        state = PageState.Hide;
        // Subclasses let go of what the page built in onHide.
        onHide();
    }

    public void onPause() {

    }

    enum PageState {
        None,
        Loading,
        Wait,
        Finish,
        Pause,
        GameOver,
        Mission,
        Shop,
        Hide,
        AskExtraMove,
        WinDlg, BuyBooster, SaleDialog
    }

    protected AssetManager getAssetManager() {
        GameCore game = ((GameCore) Gdx.app.getApplicationListener());
        return game.getAssetManager();
    }

    protected Vector3 actions = new Vector3();
    protected PageState state;

    /**
     * These initializers run during construction, so a page can only be built once GameCore is the
     * application listener.
     */
    protected final GameSettings settings = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
    protected final SoundManager sounds = ((GameCore) Gdx.app.getApplicationListener()).getSoundManager();

    protected boolean disposed = false;
    protected Group overlay;

    public void releaseOverlay() {
        // The null check makes a second call harmless, since the group is cleared after its first
        // removal.
        disposed = true;
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    public void startLoading() {
        state = PageState.Loading;
        GameCore game = (GameCore) Gdx.app.getApplicationListener();
        game.showBanner();
        game.setBannerPosition(false);

        // onLoaded is called directly here, with no wait on the asset manager.
        onLoaded();
    }

    protected void onLoaded() {

    }

    public void onStart() {

    }

    public void handleBack() {
        Array<Actor> dlg = getActors();
        boolean hasDialog = false;
        // The loop runs from the topmost actor down and pops every BaseDialog found, not only the
        // top one. Only direct children of the stage root are checked.
        for (int i = dlg.size - 1; i >= 0; i--) {
            Actor node = dlg.get(i);
            if (node instanceof BaseDialog) {
                BaseDialog d = (BaseDialog)node;
                d.popScreen();
                hasDialog = true;
            }
        }
        if (!hasDialog) {
            onExit();
        }
    }

    public void onStop() {

    }

    protected void onExit() {

    }
}

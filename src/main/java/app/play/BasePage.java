package app.play;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import app.audio.SoundManager;
import app.dialogs.BaseDialog;
import app.game.GameSettings;

import assets.Assets;

import h6.n_2;

import j5.i_2;
import j5.m_2;

import k5.d_2;

import k6.f_2;
import k6.j_2;
import k6.q_2;

import o6.c_2;

import r6.a_2;

/**
 * Base screen with a fixed virtual viewport and a back/escape handler that closes open dialogs
 * before asking the page to exit.
 */
public class BasePage extends q_2 implements m_2 {

    public BasePage() {
        super(new a_2(640, 1066, 800, 1344));
    }

    @Override
    public boolean A(int keyCode) {
        // back key or escape
        if ((keyCode == 4)||(keyCode == 111)) {
            handleBack();
            // Key counts as not handled, so it does not reach the superclass handler.
            return false;
        }
        return super.A(keyCode);
    }

    public void resetOverlay(){
        // Clears the flag set by releaseOverlay so the page counts as live again.
        disposed = false;
        overlay = new j_2();
        R(overlay);
    }

    protected void onShow() {

    }

    public void hide() {
        state = PageState.Hide;
        // Hide reuses the onShow hook, so subclasses see both transitions through one method.
        onShow();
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

    protected d_2 getPlatform() {
        GameCore game = ((GameCore) i_2.a.o());
        return game.getScene();
    }

    protected n_2 actions = new n_2();
    protected PageState state;

    protected final GameSettings settings = ((GameCore) i_2.a.o()).getPreferences();
    protected final SoundManager tracker = ((GameCore) i_2.a.o()).getGameData();

    protected boolean disposed = false;
    protected j_2 overlay;

    public void releaseOverlay() {
        // Flag is set before the overlay is removed, and stays set even if no overlay exists.
        disposed = true;
        if (overlay != null) {
            overlay.b0();
            overlay = null;
        }
    }

    public void startLoading() {
        Assets.load();
        state = PageState.Loading;
        GameCore game = (GameCore) i_2.a.o();
        game.showBanner();
        game.setBannerPosition(false);

        // Called straight after loading, so subclasses build their scene in onLoaded with assets
        // ready.
        onLoaded();
    }

    protected void onLoaded() {

    }

    public void onStart() {

    }

    public void handleBack() {
        c_2 dlg = e0();
        boolean hasDialog = false;
        // Walks children from last to first so closing a dialog cannot shift the indexes still to
        // visit.
        for (int i = dlg.c - 1; i >= 0; i--) {
            f_2 node = (f_2) dlg.get(i);
            if (node instanceof BaseDialog) {
                BaseDialog d = (BaseDialog)node;
                d.close();
                hasDialog = true;
            }
        }
        // onExit runs only when no dialog was open, so one back press closes dialogs or exits,
        // never both.
        if (!hasDialog) {
            onExit();
        }
    }

    public void onStop() {

    }

    protected void onExit() {

    }
}

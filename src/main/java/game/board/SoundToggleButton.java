/*
 * A button whose image shows whether sound is on, read from the SoundManager of the running
 * GameCore; each click toggles sound and swaps the image to match. One constructor takes the two
 * dialog atlas regions at a given size, the other uses caller-supplied regions sized to the
 * picture.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.scene.Assets;
import app.audio.SoundManager;

public class SoundToggleButton extends ImageButton {
    private TextureRegion soundOnTexture;
    private TextureRegion soundOffTexture;
    public SoundToggleButton(float width, float height){
        // The image is picked inside the super call because fields cannot be set before it; the
        // app's listener has to be a GameCore or the cast throws.
        super(((GameCore) Gdx.app.getApplicationListener()).getSoundManager().isSoundOn() ?
                Assets.getDialogScreenPak().findRegion("btn_sound"):Assets.getDialogScreenPak().findRegion("btn_sound_off"), width, height);
        soundOnTexture = Assets.getDialogScreenPak().findRegion("btn_sound");
        soundOffTexture = Assets.getDialogScreenPak().findRegion("btn_sound_off");
        // Bound after both textures are stored, since the click handler reads them.
        bindClickHandler();
    }

    private void bindClickHandler() {
        setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager soundManager = ((GameCore) Gdx.app.getApplicationListener()).getSoundManager();
                soundManager.toggleSound();
                // The image follows the manager's state after toggling rather than flipping
                // locally, so the two stay in step.
                setImageRegion(soundManager.isSoundOn() ? soundOnTexture:soundOffTexture);
            }
        }));
    }

    /**
     * Same behaviour with caller-supplied textures, sized to the picture.
     */
    public SoundToggleButton(TextureRegion soundOnTexture, TextureRegion soundOffTexture){
        super(((GameCore) Gdx.app.getApplicationListener()).getSoundManager().isSoundOn() ?
                soundOnTexture:soundOffTexture);
        this.soundOnTexture = soundOnTexture;
        this.soundOffTexture = soundOffTexture;
        bindClickHandler();
    }
}

package game.board;

import com.cyrira.ru.jewelsancienttemple.GameCore;

import game.assets.Assets;
import app.audio.SoundManager;
import l6.b0_2;
import t5.r_2;

/**
 * Sound button whose picture follows the global sound setting; each click toggles the setting and
 * updates the picture.
 */
public class SoundToggleButton extends ImageButton {
    private r_2 soundOnTexture;
    private r_2 soundOffTexture;
    public SoundToggleButton(float x, float y){
        // The first picture is chosen from the current setting, so a screen built with sound off
        // opens showing the off state.
        super(((GameCore) j5.i_2.a.o()).getGameData().isSoundOn() ?
                Assets.getUiAtlas().l("btn_sound"):Assets.getUiAtlas().l("btn_sound_off"), x, y);
        soundOnTexture = Assets.getUiAtlas().l("btn_sound");
        soundOffTexture = Assets.getUiAtlas().l("btn_sound_off");
        bindClickHandler();
    }

    private void bindClickHandler() {
        setClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                SoundManager soundManager = ((GameCore) j5.i_2.a.o()).getGameData();
                soundManager.toggleSound();
                // The picture is read back from the setting after the toggle, so it always matches
                // what the setting holds.
                setImageRegion(soundManager.isSoundOn() ? soundOnTexture:soundOffTexture);
            }
        }));
    }

    /**
     * Same behaviour with caller-supplied textures and the default position.
     */
    public SoundToggleButton(r_2 soundOnTexture, r_2 soundOffTexture){
        super(((GameCore) j5.i_2.a.o()).getGameData().isSoundOn() ?
                soundOnTexture:soundOffTexture);
        this.soundOnTexture = soundOnTexture;
        this.soundOffTexture = soundOffTexture;
        bindClickHandler();
    }
}

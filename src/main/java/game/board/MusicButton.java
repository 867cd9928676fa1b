/*
 * An image button that toggles background music on click and swaps between an on image and an off
 * image to show the state; the image at construction follows whether music is already on.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.audio.SoundManager;
import app.play.PlayScreen;
import com.cyrira.ru.jewelsancienttemple.GameCore;

// Music button definition

public class MusicButton extends ImageButton {
    private TextureRegion onRegion;
    private TextureRegion offRegion;

    public MusicButton(float width, float height) {
        // The initial region is chosen inline because the super call must come first.
        super(((GameCore) Gdx.app.getApplicationListener()).getSoundManager().isMusicOn() ?
                        Assets.getDialogScreenPak().findRegion("btn_music") :
                        Assets.getDialogScreenPak().findRegion("btn_music_off"),
                width, height);

        onRegion = Assets.getDialogScreenPak().findRegion("btn_music");
        offRegion = Assets.getDialogScreenPak().findRegion("btn_music_off");

        bindToggle();
    }

    private void bindToggle() {
        // The toggle runs through ImageButton's click handling, so it happens after the press
        // bounce and is ignored while a press is in progress.
        setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager sound = ((GameCore) Gdx.app.getApplicationListener()).getSoundManager();

                sound.toggleMusic();
                // The image is picked from the state after toggling, so it matches isMusicOn.
                setImageRegion(sound.isMusicOn() ? onRegion : offRegion);

                // getStage() is the containing stage; a play screen gets the play track and every other
                // screen gets the menu track.
                if (getStage() instanceof PlayScreen)
                    sound.playMusic(SoundManager.BackgroundType.Play, sound.isMusicOn());
                else
                    sound.playMusic(SoundManager.BackgroundType.Menu, sound.isMusicOn());
            }
        }));
    }

    /**
     * Same toggle, but the image keeps the given region's own size.
     */
    public MusicButton(TextureRegion onregion, TextureRegion offregion) {
        super(((GameCore) Gdx.app.getApplicationListener()).getSoundManager().isMusicOn() ?
                onregion :
                offregion);

        onRegion = onregion;
        offRegion = offregion;

        bindToggle();
    }
}

package game.board;

import app.assets.Assets;
import app.audio.SoundManager;
import app.play.PlayScreen;
import com.cyrira.ru.jewelsancienttemple.GameCore;

// Music button definition

public class MusicButton extends ImageButton {
    private t5.r_2 onRegion;
    private t5.r_2 offRegion;

    public MusicButton(float width, float height) {
        super(((GameCore) j5.i_2.a.o()).getGameData().isMusicOn() ?
                        Assets.getCommonAtlas().l("btn_music") :
                        Assets.getCommonAtlas().l("btn_music_off"),
                width, height);

        onRegion = Assets.getCommonAtlas().l("btn_music");
        offRegion = Assets.getCommonAtlas().l("btn_music_off");

        bindToggle();
    }

    /**
     * The image is swapped after toggling, and the music for the current screen is restarted or
     * stopped to match the new state.
     */
    private void bindToggle() {
        setClickAction(l6.b0_2.v(new Runnable() {
            @Override
            public void run() {
                SoundManager sound = ((GameCore) j5.i_2.a.o()).getGameData();

                sound.toggleMusic();
                setImageRegion(sound.isMusicOn() ? onRegion : offRegion);

                // G() is the containing stage; a play screen gets the play track and every other
                // screen gets the menu track.
                if (G() instanceof PlayScreen)
                    sound.playMusic(SoundManager.BackgroundType.Play, sound.isMusicOn());
                else
                    sound.playMusic(SoundManager.BackgroundType.Menu, sound.isMusicOn());
            }
        }));
    }

    public MusicButton(t5.r_2 onregion, t5.r_2 offregion) {
        super(((GameCore) j5.i_2.a.o()).getGameData().isMusicOn() ?
                onregion :
                offregion);

        onRegion = onregion;
        offRegion = offregion;

        bindToggle();
    }
}

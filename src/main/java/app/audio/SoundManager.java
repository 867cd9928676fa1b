/*
 * Plays sound effects and background music through the AssetManager owned by the GameCore
 * application listener, and keeps the music and sound toggles in the game preferences.
 * initSoundPaths builds the effect-to-path table and queues a few sounds. loadSounds and
 * loadAllSounds queue more without waiting, load reads the toggles and copies whatever is already
 * loaded into the handle cache, and playSound loads on demand, blocking for anything still
 * missing. Background playback uses one menu track and two play tracks chosen by currentTrack,
 * which switchMusic sets and playMusic reads.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.game.GameSettings;
import game.scene.GameConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public final class SoundManager {

    /**
     * Selects which background playMusic starts or stops: the single menu track or the current
     * play track.
     */
    public enum BackgroundType {
        Menu,
        Play
    }

    /**
     * Effects without a path in soundPaths, such as None and GameOverVoice, are accepted by
     * playSound but play nothing and return null.
     */
    public enum SoundEffect {
        None,
        Select,
        MatchJewels,
        Explostion,
        Hammer,
        Thunder,
        TargetCompleteBg,
        ShowLevelMissions,
        Good,
        GameOverVoice,
        GameOverBg,
        RefreshBoard,
        RefreshBoardComplete,
        MagicRingFlyOut,
        DialogMissionOut,
        CharacterAutoMoveAppear,
        OutOfMoveBuyMore,
        GetBackplane,
        IceBreaker,
        ChocolateBreaker,
        LockBreaker,
        ColorPop,
        Firework,
        MakeSpecial,
        BreakSuperChain,
        MakeSpecialLong,
        GetCoin,
        StretchGoldCell,
        BreakToxic,
        GetGold,
        GetKey,
        FiveMoveRemainAlert,
        FireOn,
        KillMummy,
        KillSpider,
        GotOneMission,
        ToxicStretch,
        DoorClose,
        DoorOpen,
        MoveRemain,
        BreakRockBackplane,
        BreakPottery,
        MatchFail,
        DailyReward,
        WinMissions,
        BreakBoxWood,
        GetJewelMission,
        SkeletonAppear,
        SkeletonDie,
        SkeletonThrowIce,
        SkeletonThrowVoice,
        BoatRockAppear,
        BoatRockCollect,
        BoatRockGoHome,
        ScarabClimbUp,
        ScarabFinishClimb,
        BuildPyramid,
        BuildPyramidFinish,
    }

    /**
     * Menu track handle, loaded synchronously by loadMenuMusic and loaded again by playMusic when
     * it is null.
     */
    private Music menuMusic;
    /**
     * Effect to asset path. initSoundPaths fills it once; dispose empties it without nulling it,
     * so the next initSoundPaths or loadSounds rebuilds it.
     */
    private Hashtable<SoundEffect, String> soundPaths;
    /**
     * Effect to Sound handle taken from the AssetManager, filled by load and on demand by
     * playSound.
     */
    private Hashtable<SoundEffect, Sound> loadedSounds;
    /**
     * Play tracks by index: 0 is the normal theme and 1 the monster theme, in the order
     * initPlayMusicPaths adds them.
     */
    private ArrayList<String> musicPaths;
    /**
     * Index into musicPaths of the play track in use; load resets it to 0 and switchMusic chooses
     * it.
     */
    private int currentTrack;
    /**
     * Toggles read from the "Music" and "Sound" preferences by load and written back by the toggle
     * methods.
     */
    private boolean musicOn, soundOn;

    /**
     * Returns the loaded track, blocking with finishLoadingAsset when it is not yet loaded. Any
     * exception, such as a missing file, gives null, and every caller checks for that.
     */
    private Music loadMusic(final String path) {
        AssetManager assetManager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        try {
            if (!assetManager.isLoaded(path)) {
                assetManager.load(path, Music.class);
                assetManager.finishLoadingAsset(path);
            }
            return assetManager.get(path, Music.class);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Recreates the list on each call; the add order fixes the track indices that switchMusic
     * relies on.
     */
    private void initPlayMusicPaths() {
        musicPaths = new ArrayList<>();
        musicPaths.add("sounds/background_play_normal" + GameConfig.soundExtension);
        musicPaths.add("sounds/background_play_monster" + GameConfig.soundExtension);
    }

    private void loadMenuMusic() {
        menuMusic = loadMusic("sounds/background_menu" + GameConfig.soundExtension);
    }

    /**
     * Fills the table only when it is null or empty, so repeated calls keep the existing table;
     * the queueing after the table runs on every call.
     */
    public void initSoundPaths() {
        if (soundPaths == null || soundPaths.size() == 0) {
            soundPaths = new Hashtable<>();

            soundPaths.put(SoundEffect.Select, "sounds/select_click" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.GetCoin, "sounds/get_coin" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.DailyReward, "sounds/daily_reward" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.GetGold, "sounds/eff_getgold" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.GetKey, "sounds/eff_getkey" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.MatchFail, "sounds/eff_matchfail" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.GetJewelMission, "sounds/eff_getjewel_mission" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.MatchJewels, "sounds/eff_matchjewels" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.ShowLevelMissions, "sounds/eff_show_levelmissions" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.StretchGoldCell, "sounds/eff_match" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.GetBackplane, "sounds/eff_getbackplane" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BreakRockBackplane, "sounds/eff_rockbackplane" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.IceBreaker, "sounds/ice_breaker" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.ChocolateBreaker, "sounds/chocolate_breaker" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.LockBreaker, "sounds/lock_breaker" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.MoveRemain, "sounds/eff_moveremain" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.MakeSpecial, "sounds/eff_makespecial" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.MakeSpecialLong, "sounds/eff_makespecial_long" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BreakSuperChain, "sounds/eff_breaksuperchain" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.BreakToxic, "sounds/eff_breaktoxic" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.BreakBoxWood, "sounds/eff_break_boxwood" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BreakPottery, "sounds/eff_breakpottery" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.FiveMoveRemainAlert, "sounds/eff_fivemoveremain" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.FireOn, "sounds/eff_fireon" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.KillMummy, "sounds/eff_killmummy" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.KillSpider, "sounds/eff_killspider" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.GotOneMission, "sounds/eff_got_onemission" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.ToxicStretch, "sounds/eff_toxic_stretch" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.DoorClose, "sounds/eff_door_close" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.DoorOpen, "sounds/eff_door_open" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.BuildPyramid, "sounds/eff_buildpyramid" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BuildPyramidFinish, "sounds/eff_buildpyramid_finish" + GameConfig.soundExtension);

            // Booster
            soundPaths.put(SoundEffect.Explostion, "sounds/booster_boom" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.Hammer, "sounds/booster_hammer" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.Thunder, "sounds/booster_thunder" + GameConfig.soundExtension);

            // Effect
            soundPaths.put(SoundEffect.ColorPop, "sounds/eff_colorpop" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.Good, "sounds/voice_good" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.Firework, "sounds/firework" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.WinMissions, "sounds/eff_win_missions" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.SkeletonAppear, "sounds/eff_skeleton_appear" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.SkeletonDie, "sounds/eff_skeleton_die" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.SkeletonThrowIce, "sounds/eff_throw_ice" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.SkeletonThrowVoice, "sounds/eff_skeletonthrow_voice" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.BoatRockAppear, "sounds/eff_boatappear" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BoatRockCollect, "sounds/eff_boatgetrock" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.BoatRockGoHome, "sounds/eff_boatgohome" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.ScarabClimbUp, "sounds/eff_scarabclimbup" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.ScarabFinishClimb, "sounds/eff_scarabfinishclimb" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.TargetCompleteBg, "sounds/level_complete" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.GameOverBg, "sounds/game_over_bg" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.RefreshBoard, "sounds/eff_refreshboard" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.RefreshBoardComplete, "sounds/eff_refreshboard_complete" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.MagicRingFlyOut, "sounds/eff_magicring_flyout" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.DialogMissionOut, "sounds/eff_dialogmission_out" + GameConfig.soundExtension);

            soundPaths.put(SoundEffect.CharacterAutoMoveAppear, "sounds/eff_character_automove_appear" + GameConfig.soundExtension);
            soundPaths.put(SoundEffect.OutOfMoveBuyMore, "sounds/eff_outofmoves_buymore" + GameConfig.soundExtension);
        }

        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

        ArrayList<SoundEffect> soundEffects = new ArrayList<>(6);
        soundEffects.add(SoundEffect.Select);
        soundEffects.add(SoundEffect.GetCoin);
        soundEffects.add(SoundEffect.DailyReward);

        // loadSounds finds the table already filled, so its own call back into initSoundPaths is
        // skipped and the two methods do not recurse.
        loadSounds(soundEffects);
        initPlayMusicPaths();
        // Only queues the menu track, ignoring any exception; loadMenuMusic later blocks on it if
        // it is still loading.
        try {
            if (!manager.isLoaded("sounds/background_menu" + GameConfig.soundExtension))
                manager.load("sounds/background_menu" + GameConfig.soundExtension, Music.class);
        } catch (final Exception e) {
        }
    }

    /**
     * Queues each listed effect's sound without waiting; an empty table is rebuilt first so the
     * paths can be looked up.
     */
    public void loadSounds(ArrayList<SoundEffect> soundEffects) {
        if (soundPaths == null || soundPaths.size() == 0) {
            // The new table is still empty, so initSoundPaths fills it.
            soundPaths = new Hashtable<>();
            initSoundPaths();
        }

        final AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        String path;
        for (SoundEffect soundEffect : soundEffects) {
            path = soundPaths.get(soundEffect);

            if (!manager.isLoaded(path)) {
                manager.load(path, Sound.class);
            }
        }
    }

    /**
     * Queues both play tracks and every mapped effect without waiting; effects are included only
     * when the path table has already been built.
     */
    public void loadAllSounds() {
        final AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

        if (!manager.isLoaded("sounds/background_play_normal" + GameConfig.soundExtension)) {
            manager.load("sounds/background_play_normal" + GameConfig.soundExtension, Music.class);
        }
        if (!manager.isLoaded("sounds/background_play_monster" + GameConfig.soundExtension)) {
            manager.load("sounds/background_play_monster" + GameConfig.soundExtension, Music.class);
        }

        if (soundPaths != null) {
            for (final String path : soundPaths.values()) {
                if (!manager.isLoaded(path)) {
                    manager.load(path, Sound.class);
                }
            }
        }
    }

    /**
     * Only flips and saves the flag; music already playing is not stopped here, and playMusic
     * reads the flag only when starting.
     */
    public void toggleMusic() {
        musicOn = !musicOn;

        GameSettings preferences = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
        preferences.putBoolean("Music", musicOn);
        preferences.save();
    }

    /**
     * Only flips and saves the flag; playSound reads it on every call.
     */
    public void toggleSound() {
        soundOn = !soundOn;

        GameSettings preferences = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
        preferences.putBoolean("Sound", soundOn);
        preferences.save();
    }

    /**
     * Empties the tables and drops the music references without unloading anything from the
     * AssetManager. loadSounds and initSoundPaths rebuild the emptied path table because they test
     * for size zero, whereas playSound rebuilds only null tables.
     */
    public void dispose() {
        if (loadedSounds != null) {
            loadedSounds.clear();
        }

        if (soundPaths != null) {
            soundPaths.clear();
        }

        menuMusic = null;
        musicPaths = null;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Only sounds the AssetManager has already finished loading are copied into the cache;
     * anything still queued is loaded on first use by playSound.
     */
    public void load() {
        final AssetManager assetManager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

        GameSettings preferences = ((GameCore) Gdx.app.getApplicationListener()).getPreferences();
        // Both toggles default to on when the preference has never been written.
        musicOn = preferences.getBooleanOr("Music", true);
        soundOn = preferences.getBooleanOr("Sound", true);

        // Blocks until the menu track is loaded.
        loadMenuMusic();

        currentTrack = 0;

        // A fresh cache replaces any handles from an earlier load.
        loadedSounds = new Hashtable<>();
        ArrayList<SoundEffect> soundEffects = new ArrayList<>();
        soundEffects.add(SoundEffect.Select);

        // Besides queueing Select, this builds the path table when it is empty, which the loop
        // below needs.
        loadSounds(soundEffects);

        for (Map.Entry<SoundEffect, String> entry : soundPaths.entrySet()) {
            if (assetManager.isLoaded(entry.getValue())) {
                loadedSounds.put(entry.getKey(), assetManager.get(entry.getValue(), Sound.class));
            }
        }
    }

    /**
     * Returns the shared Sound so the caller can control it, or null when sound is off or the
     * effect has no path. The instance id from play() is discarded.
     */
    public Sound playSound(final SoundEffect effect) {
        if (!soundOn) {
            return null;
        }

        // A null cache means load has not run; initSoundPaths builds the table and queues the
        // first sounds.
        if (loadedSounds == null) {
            loadedSounds = new Hashtable<>();
            initSoundPaths();
        }

        if (soundPaths == null) {
            soundPaths = new Hashtable<>();
            initSoundPaths();
        }

        // On a cache miss this blocks until the sound is loaded, then keeps the handle so later
        // plays skip the AssetManager lookup.
        if (!loadedSounds.containsKey(effect) && soundPaths.containsKey(effect)) {
            String path = soundPaths.get(effect);

            AssetManager assetManager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

            if (!assetManager.isLoaded(path)) {
                assetManager.load(path, Sound.class);
                assetManager.finishLoadingAsset(path);
            }

            loadedSounds.put(effect, assetManager.get(path, Sound.class));
        }

        if (loadedSounds.containsKey(effect)) {
            loadedSounds.get(effect).play();

            return loadedSounds.get(effect);
        }

        return null;
    }

    /**
     * With start=true this starts the requested background (only if music is on) and stops the
     * other. With start=false it only stops the requested background, whatever the toggle.
     */
    public void playMusic(final BackgroundType background, final boolean start) {
        // Built lazily so playMusic works before initSoundPaths and after dispose.
        if (musicPaths == null) {
            initPlayMusicPaths();
        }

        if (start) {
            if (musicOn) {
                final AssetManager assetManager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
                // For the menu, the current play track is stopped only if it is loaded and
                // playing. isLoaded is checked before get because AssetManager.get throws for an
                // asset that is not loaded.
                if (background == BackgroundType.Menu) {
                    // stop play music base on current track
                    if ((currentTrack < musicPaths.size()) && assetManager.isLoaded(musicPaths.get(currentTrack)) && assetManager.get(musicPaths.get(currentTrack), Music.class).isPlaying()) {
                        assetManager.get(musicPaths.get(currentTrack), Music.class).stop();
                    }
                    // play menu music
                    if (menuMusic == null)
                        loadMenuMusic();
                    // menuMusic is still null when the retried load failed, and then nothing
                    // plays; a track already playing is not restarted.
                    if (menuMusic != null && !menuMusic.isPlaying()) {
                        menuMusic.setLooping(true);
                        menuMusic.play();
                    }
                } else if (background == BackgroundType.Play) {
                    // Starting play music first stops the menu track so the two never play
                    // together.
                    if (menuMusic != null && menuMusic.isPlaying()) // stop menu music
                    menuMusic.stop();

                    if (currentTrack < musicPaths.size()) {
                        // loadMusic may block here to load the selected play track.
                        Music music = loadMusic(musicPaths.get(currentTrack));
                        if (music != null && !music.isPlaying()) // start a play music theme
                        {
                            music.setLooping(true);
                            music.play();
                        }
                    }
                }
            }
        } else {
            if (background == BackgroundType.Menu) {
                if (menuMusic != null && menuMusic.isPlaying()) {
                    menuMusic.stop();
                }
            } else if (background == BackgroundType.Play) {
                // Stops the current play track without loading it; a track that was never loaded
                // is left alone.
                final AssetManager assetManager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

                // stop play music base on current track
                if ((currentTrack < musicPaths.size()) && assetManager.isLoaded(musicPaths.get(currentTrack)) && assetManager.get(musicPaths.get(currentTrack), Music.class).isPlaying()) {
                    assetManager.get(musicPaths.get(currentTrack), Music.class).stop();
                }
            }
        }
    }

    /**
     * Selects track 1 for monster levels and 0 otherwise, stops the previous track when the choice
     * changes, then hands off to playMusic. Example: with currentTrack 0 and isMonster true,
     * currentTrack becomes 1, track 0 is stopped if playing, and playMusic(Play, true) starts the
     * monster theme.
     */
    public void switchMusic(final BackgroundType background, final boolean start, final boolean isMonster) {

        final int lastTrack = currentTrack;

        if (musicPaths == null) {
            initPlayMusicPaths();
        }

        if (isMonster) {
            currentTrack = 1;
        } else {
            currentTrack = 0;
        }

        if (lastTrack != currentTrack) {
            // loadMusic may load the previous track synchronously just so it can be checked and
            // stopped.
            final Music music = loadMusic(musicPaths.get(lastTrack));
            if (music != null && music.isPlaying()) {
                music.stop();
            }
        }

        // Keeps currentTrack within the list; with only one path it would become 0.
        if (currentTrack >= musicPaths.size()) {
            currentTrack = musicPaths.size() - 1;
        }

        playMusic(background, start);
    }

}

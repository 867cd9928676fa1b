/*
 * Shows the level's goals as a row of item icons with their required counts, then starts play
 * after a timed auto-close. buildContent calls pauseTimer on the play screen, places the mission
 * box and then builds the items, which are laid out relative to that box. While the dialog is
 * Active, act adds frame time to elapsed. Once elapsed reaches interval, scheduleAutoClose slides
 * the content out, dismisses the dialog and calls startPlay. From level 4 on, a FreeMoveDialog
 * offers a rewarded video worth five extra moves. Either outcome of that video also goes through
 * scheduleAutoClose.
 */
package app.dialogs;

import java.util.ArrayList;

import app.audio.LanguageManager;
import app.audio.SoundManager;
import app.game.GameView;
import app.game.LevelManager;
import app.play.PlayScreen;
import app.thunder.AnimatedEffect;
import game.scene.Assets;
import game.scene.FileUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import game.board.FlipMummy;
import game.board.TextLabel;
import game.board.TextureImage;

public class MissionDialog extends BaseDialog {
    private PlayScreen playScreen;

    private TextureImage boxSprite;
    private FreeMoveDialog freeMoveDialog;
    /**
     * Holds the same list object as playScreen.itemCounts, not a copy. Index i lines up with index
     * i of playScreen.itemTypes.
     */
    ArrayList<Integer> counts;
    ArrayList<Actor> items;
    /**
     * Seconds spent Active since the dialog showed or since the reward button was last tapped,
     * compared against interval in act.
     */
    private float elapsed = 0;
    /**
     * Auto-close delay in seconds. The reward callback raises it to 4 and resets elapsed, so the
     * dialog waits four more seconds.
     */
    private float interval = 3;

    public MissionDialog(PlayScreen screen) {
        super();
        this.playScreen = screen;
    }

    /**
     * Queues the close animation; the level restarts only if hasParent() still holds when the animation
     * finishes.
     */
    private void scheduleAutoClose() {
        runWithTransition(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (hasParent()) {
                    MissionDialog.this.dismiss();
                    playScreen.startPlay();
                }
            }
        }));
    }

    /**
     * Creates one actor per entry in playScreen.itemTypes. Four names get dedicated sprites or
     * animations, and any other name is looked up as a region of the same name in the level pak.
     * Each actor then gets a count label from itemCounts at the same index, so itemCounts needs at
     * least as many entries as itemTypes.
     */
    private void buildItems() {
        playScreen.getLevelData();
        final ArrayList<String> names = playScreen.itemTypes;
        counts = playScreen.itemCounts;
        items = new ArrayList<>();

        for (int i = 0; i < names.size(); i++) {

            if (names.get(i).equals("blocker_flip_o")) {
                items.add(FlipMummy.createMummySprite(true));
            } else if (names.get(i).equals("spider")) {
                AnimatedEffect anim = new AnimatedEffect(Assets.getMainEffectPak().createSprites("spider"), 0.1f);
                anim.setOrigin(0,0);
                items.add(anim);
            } else if (names.get(i).equals("blocker_special")) {
                AnimatedEffect spr = new AnimatedEffect(Assets.getLevelPak().createSprites("blocker_special"), 0.4f);
                spr.setOrigin(0,0);
                items.add(spr);
            } else if (names.get(i).equals("coin")) {
                items.add(new TextureImage(Assets.getDialogScreenPak().findRegion("coin")));
            } else {
                items.add(new TextureImage(Assets.getLevelPak().findRegion(names.get(i))));
            }
        }

        float itemCount = items.size();
        // Each slot is 94 units wide with 60-unit gaps, and the row is centred in a 640-wide
        // layer. With 3 items, width = 3*94 + 2*60 = 402 and x = (640 - 402) / 2 = 119. The slots
        // then start at 119, 273 and 427.
        float width = itemCount * 94 + (itemCount - 1) * 60;
        float x = (640 - width) / 2;
        for (int i = 0; i < items.size(); i++) {
            // Scales every icon to 70 units tall whatever its texture size. For example, a
            // 140-high region gets a scale of 0.5.
            float scale = 70.0f/items.get(i).getHeight();
            items.get(i).setOrigin(0,0);
            items.get(i).setScale(scale);
            // Reads boxSprite's y, so buildContent must create boxSprite before calling this
            // method.
            items.get(i).setPosition(x + i * 154, boxSprite.getY() + 46.5f);
            contentLayer.addActor(items.get(i));
            TextLabel label = new TextLabel("" + String.valueOf(counts.get(i)), "dialog_text");
            // Puts the count 10 units to the right of the icon's scaled width, on the icon's
            // baseline.
            label.setPosition(items.get(i).getX() + items.get(i).getWidth() * scale + 10,
                    items.get(i).getY());
            label.setAlignment(1);
            contentLayer.addActor(label);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The timer only runs while the dialog is active. Once elapsed passes interval, it checks
        // hasParent() on every frame until the close is scheduled.
        if (state == ScreenState.Active) {
            elapsed += delta;
            if (elapsed >= interval) {
                if (hasParent()) {
                    scheduleAutoClose();
                }
            }
        }
    }

    @Override
    protected void onShow() {
        // On reaching the end of the slide-in, marks the transition done and plays the mission
        // sound. It adds the free-move offer only when the level number is 4 or more.
        FileUtils.slideInFromLeft(contentLayer, Actions.run(new Runnable() {
            @Override
            public void run() {
                onTransitionDone();
                sounds.playSound(SoundManager.SoundEffect.ShowLevelMissions);
                LevelManager data = playScreen.getLevelData();
                if (data.level >= 4) {
                    freeMoveDialog = new FreeMoveDialog();
                    // Centres the offer in the 640-wide space and places its top edge 40 units
                    // below the bottom of the mission box.
                    freeMoveDialog.setPosition((640 - freeMoveDialog.getWidth()) / 2, boxSprite.getY() - freeMoveDialog.getHeight() - 40);
                    addActor(freeMoveDialog);

                    // Tapping the offer logs an analytics event and opens a rewarded video. It
                    // also restarts the auto-close countdown with a 4-second interval, so the
                    // dialog stays open while the video is being set up.
                    freeMoveDialog.setRewardCallback(new GameView.Callback() {
                        @Override
                        public void run() {
                            ((GameCore) Gdx.app.getApplicationListener()).logAnalyticsEvent("my_ads", "video_reward", "mission_dlg_free_move");
                            ((GameCore) Gdx.app.getApplicationListener()).showRewardedVideo(new GameView.ConfirmListener() {
                                @Override
                                public void onDeclined() {
                                    scheduleAutoClose();
                                }

                                @Override
                                public void onAccepted() {
                                    // Adds 5 directly to the moves of the current level data.
                                    playScreen.getLevelData().moves += 5;
                                    // Converts point (400, 50) inside the offer panel to stage
                                    // coordinates, so the bonus text appears over the offer.
                                    Vector2 bonusPos = freeMoveDialog.localToStageCoordinates(new Vector2(400, 50));
                                    playScreen.showMoveBonusText(bonusPos.x, bonusPos.y);
                                    scheduleAutoClose();
                                }
                            });
                            // give the player more time before the dialog closes by itself
                            elapsed = 0;
                            interval = 4;
                        }
                    });
                }
            }
        }));
    }

    @Override
    protected void runWithTransition(RunnableAction action) {
        sounds.playSound(SoundManager.SoundEffect.DialogMissionOut);
        state = ScreenState.Out;
        if (freeMoveDialog != null) {
            freeMoveDialog.dismiss();
        }

        if (contentLayer != null) {
            FileUtils.slideOutRight(contentLayer, action);
        } else {
            remove();
        }
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        playScreen.pauseTimer();
        // Centres the 640-wide content horizontally on the stage. On an 800-wide stage the layer
        // sits at x = 80.
        contentLayer.setPosition((getStage().getWidth() - 640) / 2, 0);

        boxSprite = new TextureImage(Assets.getDialogScreenPak().findRegion("box_mission"));
        // Centres the box vertically and shifts it 80 units left of the content layer's origin.
        boxSprite.setPosition(-80, (getStage().getHeight() - boxSprite.getHeight()) / 2);
        contentLayer.addActor(boxSprite);

        LevelManager data = playScreen.getLevelData();
        String levelText = LanguageManager.getInstance().getString("alert_level");
        int level = data.level;

        // Must stay after boxSprite is created, because item positions are derived from the box's
        // y.
        buildItems();

    }

    @Override
    protected void onExit() {
        playScreen.startPlay();
    }
}

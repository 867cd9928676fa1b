/*
 * Builds one tappable level badge. Locked, it shows a lock frame with the white level number and
 * takes no touches. Unlocked, it layers a gem image, an animated bubble, the active frame, the
 * number and three stars lit by star count. tryUnlock turns a locked badge into an active one once
 * the saved settings mark its level active in the current mode. A listener added by
 * bindPressAction treats a nearly still touch as a tap: it plays the click sound and a
 * zoom-and-fade, runs the caller's runnable, then re-enables touch.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import game.scene.Assets;
import app.audio.SoundManager;
import app.game.GameSettings;
import com.cyrira.ru.jewelsancienttemple.GameCore;

public class LevelBadge extends Group {
    private int level = 0;

    public boolean unlocked;
    private TextureImage frameImage;
    /**
     * Y of the last touch down, checked against the touch up y.
     */
    private float pressY;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public boolean enabled = true;

    public LevelBadge(int level, int starCount, boolean unlocked) {
        super();

        this.level = level;
        this.unlocked = unlocked;

        if (!unlocked) {
            setTouchable(Touchable.disabled);
            frameImage = new TextureImage(Assets.getLevelPak().findRegion("lock"));
            setSize(frameImage.getWidth(), frameImage.getHeight());
            addActor(frameImage);

            TextLabel levelLabel = new TextLabel("" + level, "fntTitle_white");
            levelLabel.setWidth(frameImage.getWidth());
            levelLabel.setAlignment(1);
            levelLabel.setPosition(0, 82);
            addActor(levelLabel);
        } else {
            buildActiveLevel(starCount);
        }

        // Align.center origin, set after setSize in either branch, makes the press zoom grow from
        // the badge centre.
        setOrigin(1);
    }

    private void playPressAnimation(RunnableAction action) {
        // Touch comes back only through enableTouch at the end of the sequence, so repeated taps
        // during the animation are ignored.
        setTouchable(Touchable.disabled);

        GameCore game = ((GameCore) Gdx.app.getApplicationListener());
        game.getSoundManager().playSound(clickSound);

        clearActions();
        RunnableAction enableTouch = Actions.run(new Runnable() {
            @Override
            public void run() {
                setTouchable(Touchable.enabled);
            }
        });

        // scaleBy adds 7, so from scale 1 the badge grows to 8 while fading to 0.2 alpha over 0.4
        // s, then snaps back to scale 1 and full alpha before the runnable runs.
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7f, 7f, 0.4f), Actions.alpha(0.2f, 0.4f)),
                Actions.scaleTo(1f, 1f),
                Actions.alpha(1f),
                action,
                enableTouch));

    }

    private void buildActiveLevel(int starCount) {
        setTouchable(Touchable.enabled);

        // The gem is added first so it draws beneath the frame.
        TextureImage gemImage = new TextureImage(Assets.getLevelPak().findRegion("active_gem"));
        gemImage.setPosition(14, 10);
        addActor(gemImage);

        frameImage = new TextureImage(Assets.getLevelPak().findRegion("active"));
        // The badge takes the frame's size, which the bubble and label positions below depend on.
        setSize(frameImage.getWidth(), frameImage.getHeight());
        addActor(frameImage);

        AnimatedActor bubble = new AnimatedActor("effects/level_bubble.xml", Assets.getLevelPak());
        bubble.setHeight(bubble.getHeight() - 40);
        bubble.setPosition((getWidth() - bubble.getWidth()) / 2 - 25, 32);
        bubble.setScale(0.85f);
        // The bubble is inserted just before frameImage, so it draws over the gem but under the
        // frame, the label and the stars.
        addActorBefore(frameImage, bubble);
        bubble.resetAnimation();

        TextLabel levelLabel = new TextLabel("" + level, "fntTitle");
        levelLabel.setWidth(frameImage.getWidth());
        levelLabel.setAlignment(1);
        levelLabel.setPosition(0, 61);
        levelLabel.setFontScale(0.57f);
        addActor(levelLabel);

        TexturedSprite star;
        // Star n is active when starCount is at least n: 2 lights the left and middle stars, 0 or
        // less lights none, and more than 3 still lights three.
        if (starCount >= 1)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(8, 129);
        addActor(star);

        if (starCount >= 2)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(47, 140);
        addActor(star);

        if (starCount >= 3)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(84, 129);
        addActor(star);
    }

    /**
     * clearChildren clears the locked children before the active layout is built; a newly
     * unlocked level always shows zero stars.
     */
    public void tryUnlock() {
        GameCore game = ((GameCore) Gdx.app.getApplicationListener());
        GameSettings data = game.getPreferences();

        // Repeat calls after an unlock do nothing. clearChildren keeps the listeners on the badge
        // itself, so a press action bound earlier still works.
        if (!unlocked && data.isLevelActive(data.getCurrentMode(), level)) {
            unlocked = true;

            clearChildren();
            buildActiveLevel(0);
        }
    }

    public void bindPressAction(RunnableAction action) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                pressY = y;

                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // A tap needs the release within 10 units of the press y: down at 30 and up at 38
                // fires, up at 45 does not.
                if (Math.abs(y - pressY) < 10) {
                    // A new RunnableAction per tap leaves the caller's action object unused and
                    // lets its runnable run on every tap.
                    RunnableAction newaction = new RunnableAction();
                    newaction.setRunnable(action.getRunnable());

                    playPressAnimation(newaction);
                }
            }
        });
    }
}

/*
 * Builds one tappable hard-mode level badge. Locked, it shows a lock frame with the level number
 * and takes no touches. Unlocked, it shows the active frame, an animated bubble, the number and
 * three stars lit by star count. A listener added by bindPressAction turns a nearly still touch
 * into a tap, which plays the click sound and a zoom-and-fade, runs the caller's runnable and only
 * then re-enables touch.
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
import com.cyrira.ru.jewelsancienttemple.GameCore;

public class HardLevelBadge extends Group {
    private int level = 0;

    public boolean unlocked;
    private TextureImage frameImage;
    /**
     * Y of the last touch down, compared with the touch up y to tell a tap from a drag.
     */
    private float pressY;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public boolean enabled = true;

    public HardLevelBadge(int level, int starCount, boolean unlocked) {
        super();

        this.level = level;
        this.unlocked = unlocked;

        if (!unlocked) {
            setTouchable(Touchable.disabled);
            frameImage = new TextureImage(Assets.getLevelPak().findRegion("hard_lock"));
            setSize(frameImage.getWidth(), frameImage.getHeight());
            addActor(frameImage);

            TextLabel levelLabel = new TextLabel(Integer.toString(level), "fntTitle_white");
            levelLabel.setWidth(frameImage.getWidth());
            levelLabel.setAlignment(1);
            levelLabel.setPosition(0, 69);
            levelLabel.setFontScale(1.2f);
            addActor(levelLabel);
        } else {
            buildStars(starCount);
        }

        // Origin is set last, after setSize has run in either branch; 1 is Align.center, so the
        // press zoom grows from the badge's middle.
        setOrigin(1);
    }

    private void playPressAnimation(RunnableAction action) {
        // Touch stays disabled until enableTouch, the last step of the sequence, so a second tap
        // cannot restart the animation midway.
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

        // Zooms 7x while fading over 0.4 s, snaps back to scale 1 and full alpha, then runs
        // the action and the unlock step.
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7f, 7f, 0.4f), Actions.alpha(0.2f, 0.4f)),
                Actions.scaleTo(1f, 1f),
                Actions.alpha(1f),
                action,
                enableTouch));
    }

    private void buildStars(int starCount) {
        setTouchable(Touchable.enabled);
        frameImage = new TextureImage(Assets.getLevelPak().findRegion("hard_active"));
        setSize(frameImage.getWidth(), frameImage.getHeight());
        addActor(frameImage);

        AnimatedActor bubble = new AnimatedActor("effects/level_bubble.xml", Assets.getLevelPak());
        bubble.setHeight(bubble.getHeight() - 40);
        // Bubble x is centred on the frame width and then moved 35 units left, so this must follow
        // setSize.
        bubble.setPosition((getWidth() - bubble.getWidth()) / 2 - 35, 20);
        addActor(bubble);
        bubble.resetAnimation();

        TextLabel levelLabel = new TextLabel(Integer.toString(level), "fntTitle");
        levelLabel.setWidth(frameImage.getWidth());
        levelLabel.setAlignment(1);
        levelLabel.setPosition(0, 50);
        levelLabel.setFontScale(0.81f);
        addActor(levelLabel);

        TexturedSprite star;
        // Each star is lit when starCount reaches its index: for 2 the first two are active and
        // the third inactive, 0 or less leaves all three inactive, and anything above 3 lights all
        // three.
        if (starCount >= 1)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(52, 99);
        addActor(star);

        if (starCount >= 2)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(96, 113);
        addActor(star);

        if (starCount >= 3)
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_active"));
        else
            star = new TexturedSprite(Assets.getLevelPak().findRegion("star_inactive"));
        star.setPosition(141, 99);
        addActor(star);
    }

    public void bindPressAction(RunnableAction action) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                pressY = y;
                // Returning true claims the touch so touchUp is delivered to this listener.
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {

                // Only a release within 10 units of the press y counts: down at 40 and up at 47
                // fires, up at 55 does not, so vertical drags across the badge do not fire.
                if (Math.abs(y - pressY) < 10) {
                    // A fresh RunnableAction wraps the caller's runnable on each tap, so the
                    // caller's own action object is never added to the badge and the runnable can
                    // run on every tap.
                    RunnableAction newaction = new RunnableAction();
                    newaction.setRunnable(action.getRunnable());
                    playPressAnimation(newaction);
                }
            }
        });
    }
}

/*
 * Wraps a texture image in a touchable group that can carry a text title and answers a click with
 * a sound and a short squash-and-stretch before running a caller's runnable. setClickAction gates
 * clicks with the pressed flag. runPressAction builds the animation, either the default bounce or
 * a sequence given through setPressAction, appends the runnable and ends with a step that clears
 * pressed. baseScaleX and baseScaleY are captured once, on the first pulse or press, and the
 * default press resets to them.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.audio.SoundManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;

public class ImageButton extends Group {
    protected TextureImage image;
    private TextLabel titleLabel;

    /**
     * True from an accepted click until its animation ends; clicks while it is true are ignored.
     */
    public boolean pressed = false;
    /**
     * -1 marks the base scale as not yet captured.
     */
    private float baseScaleX = -1;
    private float baseScaleY = -1;

    public ImageButton(TextureRegion region) {
        image = new TextureImage(region);
        addActor(image);

        setSize(image.getWidth(), image.getHeight());

        // 1 is Align.center; the origin is set after setSize so scaling happens about the middle.
        setOrigin(1);
        setTouchable(Touchable.enabled);
    }


    public ImageButton(TextureRegion region, float width, float height) {
        image = new TextureImage(region, width, height);
        addActor(image);

        setSize(image.getWidth(), image.getHeight());

        setOrigin(1);
        setTouchable(Touchable.enabled);
    }

    public void addTitle(String title, String fontPath, float y, float xcenter, float scale) {
        titleLabel = new TextLabel(title, fontPath);
        // Title width is 65% of the button width left after xcenter, shifted right by xcenter: for
        // width 200 and xcenter 20 the label is 117 wide at x 61.5.
        titleLabel.setSize((getWidth() - xcenter) * 0.65f, getHeight());
        titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2 + xcenter, y);
        titleLabel.setAlignment(1);
        // TextLabel.setScale changes the font scale, not the actor scale.
        titleLabel.setScale(scale);
        addActor(titleLabel);
    }

    public void setClickAction(RunnableAction action) {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                if (!pressed) {
                    pressed = true;

                    try {
                        // A fresh RunnableAction per click keeps the caller's action object off
                        // the actor and lets its runnable run on every click.
                        RunnableAction newaction = new RunnableAction();
                        newaction.setRunnable(action.getRunnable());
                        runPressAction(newaction);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private SequenceAction pressAction = null;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public void addTitleCentered(String title, String fontPath, float y) {
        titleLabel = new TextLabel(title, fontPath);
        titleLabel.setSize(getWidth() * 0.75f, getHeight());
        titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, y);
        titleLabel.setAlignment(1);
        addActor(titleLabel);
    }

    public void addScaledTitle(String title, String fontPath, float y, float xcenter) {
        titleLabel = new TextLabel(title, fontPath);
        titleLabel.setSize((getWidth() - xcenter) * 0.75f, getHeight());
        titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2 + xcenter, y);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(0.6f);
        addActor(titleLabel);
    }

    public void pulse() {
        clearActions();

        if (baseScaleX == -1) {
            baseScaleX = getScaleX();
            baseScaleY = getScaleY();
        }

        // Each cycle widens by 0.15 and heightens by 0.1 over 1.2 s, waits 0.05 s and undoes both,
        // so one loop takes 2.45 s and ends at the scale it started from.
        float pulseAmount = 0.15f;
        Interpolation easing = Interpolation.sine;

        // Chain the forward and backward scaling steps into a single sequence
        ParallelAction pulseSequence = Actions.sequence(
                Actions.scaleBy(pulseAmount, 0.1f, 1.2f, easing),
                Actions.delay(0.05f),
                Actions.scaleBy(-pulseAmount, -0.1f, 1.2f, easing)
        );

        addAction(Actions.forever(pulseSequence));
    }


    protected void runPressAction(RunnableAction action) {
        try {
            GameCore game = ((GameCore) Gdx.app.getApplicationListener());
            game.getSoundManager().playSound(clickSound);

            //Scale down/up
            ParallelAction scaleDownUp = pressAction;

            // A sequence given by setPressAction replaces the default bounce, and the runnable is
            // appended to it.
            if (scaleDownUp == null) {
                if (baseScaleX == -1) {
                    baseScaleX = getScaleX();
                    baseScaleY = getScaleY();
                }
                // Resetting to the base scale first means each default bounce starts from the same
                // size.
                setScale(baseScaleX, baseScaleY);
                // Width grows by 0.2 while height shrinks by 0.1 over 0.15 s, then after 0.05 s
                // both return, 0.35 s in all.
                scaleDownUp = Actions.sequence(
                        Actions.scaleBy(0.2f, -0.1f, 0.15f, Interpolation.bounceOut),
                        Actions.delay(0.05f),
                        Actions.scaleBy(-0.2f, 0.1f, 0.15f, Interpolation.bounceOut));

                if (action != null)
                    scaleDownUp.addAction(action);
            } else
                scaleDownUp.addAction(action);

            // Clearing pressed as the last step is what allows the next click to be accepted.
            RunnableAction clearPressed = Actions.run(new Runnable() {
                @Override
                public void run() {
                    pressed = false;
                }
            });
            addAction(Actions.sequence(scaleDownUp, clearPressed));

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public void setImageRegion(TextureRegion region) {
        image.setRegion(region);
    }

    public void setPressAction(SequenceAction action) {
        pressAction = action;
    }
}

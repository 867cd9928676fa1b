/*
 * Plays a list of sprites as a scene2d actor and copies the actor's size, position, origin,
 * rotation and scale onto every sprite, so whichever frame act picks draws in place. act advances
 * elapsed time and selects the key frame. For a NORMAL-mode animation it also runs the listener
 * and removes the actor when the frames run out. draw renders only that current frame, and a
 * negative elapsed from setDelay holds back both.
 */
package app.thunder;

import app.game.GameView.Callback;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class AnimatedEffect extends Actor {
    Array<Sprite> frames;
    Animation animation;
    Sprite currentFrame;
    float elapsed = 0;
    private float fadeTime;

    private Callback listener;
    private boolean looping = true;
    private boolean finished = false;
    private float remaining = Float.MAX_VALUE;
    private boolean ready = false;


    public AnimatedEffect(Array<Sprite> imgs, float frameDuration) {
        frames = imgs;
        if (frames.size > 0) {
            // Built in LOOP mode, which act never treats as finished, so unless setPlayMode
            // switches it to NORMAL the effect cycles until something else removes it.
            animation = new Animation(frameDuration, frames, Animation.PlayMode.LOOP);
            currentFrame = (Sprite) animation.getKeyFrame(0f);
            super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
        }
        // With ready true, a frameless effect made here stays attached, because act removes a
        // frameless effect only while ready is false.
        ready = true;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        for (Sprite frame : frames) {
            frame.setSize(getWidth(), getHeight());
        }
    }

    protected void runListener() {
        if (listener != null) {
            listener.run();
        }
        // Clearing the field means the listener runs at most once for each setListener call.
        listener = null;
    }

    public void resetTime() {
        elapsed = 0;
    }

    public void setListener(Callback l) {
        listener = l;
    }

    /**
     * Both branches leave ready false, so after any mode change an effect without frames runs its
     * listener and removes itself on its next act.
     */
    public void setPlayMode(Animation.PlayMode mode) {
        if (animation != null) {
            animation.setPlayMode(mode);
        }

        if (mode != Animation.PlayMode.REVERSED && mode != Animation.PlayMode.NORMAL) {
            ready = false;
            return;
        }
        ready = false;
    }

    public void setDelay(float delay) {
        // Stores the delay as negative time: with delay 0.2, elapsed starts at -0.2, and act and
        // draw show nothing until 0.2 s of deltas bring it back to zero.
        elapsed = -delay;
    }

    protected void positionChanged() {
        super.positionChanged();
        for (Sprite frame : frames) {
            frame.setPosition(getX(), getY());
        }
    }


    @Override
    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        for (Sprite frame : frames) {
            frame.setRotation(getRotation());
        }
    }


    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        for (Sprite frame : frames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }


    public AnimatedEffect(Array<Sprite> imgs, float frameDuration, int n) {
        remaining = Float.MAX_VALUE;
        frames = imgs;
        ready = false;
        // The copy holds imgs once and the loop appends it n - 1 more times, so n = 3 with 12
        // sprites gives 36 key frames, while n of 1 or less plays the sprites once. The repeats
        // are the same Sprite objects, so transforms applied through frames reach all of them.
        Array<Sprite> repeated = new Array<Sprite>(imgs);
        for (int i = 1; i < n; i++) {
            repeated.addAll(imgs);
        }
        // An empty imgs leaves animation null and ready false, so the first act runs the listener
        // and removes the effect.
        if (frames.size > 0) {
            animation = new Animation(frameDuration, repeated, Animation.PlayMode.NORMAL);
            currentFrame = (Sprite) animation.getKeyFrame(0f);
            super.setSize(currentFrame.getWidth(), currentFrame.getHeight());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // super.act has already run, so actions on this actor still advance during a delay.
        if (elapsed < 0) return;

        if (animation == null) {
            if (!ready) {
                runListener();
                remove();
            }
        } else {
            currentFrame = (Sprite) animation.getKeyFrame(elapsed);
            if (animation.getPlayMode() == Animation.PlayMode.NORMAL) {
                if (animation.isAnimationFinished(elapsed)) {
                    if (looping) {
                        // With remaining at its default Float.MAX_VALUE this test is true, so the
                        // listener runs and the actor leaves its parent on the first act after the
                        // last frame's time.
                        if (!(remaining < 1)) {
                            runListener();
                            remove();
                        } else if (!finished) {
                            finished = true;
                            this.addAction(Actions.parallel(
                                    Actions.alpha(remaining, fadeTime),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            runListener();
                                            remove();
                                        }
                                    })
                            ));
                        }
                    } else {
                        if (!finished) {
                            finished = true;
                            runListener();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        for (Sprite frame : frames) {
            frame.setOrigin(originX, originY);
        }
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);

        // Every frame's origin is centred when an alignment origin is set.
        for (Sprite frame : frames) {
            frame.setOriginCenter();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(elapsed < 0) return;
        if (currentFrame != null) {
            // parentAlpha is not applied; the frame is tinted only by the actor's own color, whose
            // alpha fade actions on this actor change.
            currentFrame.setColor(getColor());
            currentFrame.draw(batch);
        }
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);

        for (Sprite frame : frames) {
            frame.setRotation(getRotation());
        }
    }

    @Override
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        for (Sprite frame : frames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }
}

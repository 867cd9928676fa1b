/*
 * Plays a frame sequence once as an actor, running a callback each time the last original frame
 * comes up, then fading out over 0.2 s and removing itself. The constructor appends loops copies
 * of a back-and-forth tail to the frames before building a NORMAL-mode animation. Position, size,
 * rotation, scale and origin changes are copied onto every frame sprite, since any of them may
 * become the one drawn.
 */
package game.board;

import app.game.GameView;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Array;

public class TimedSequence extends Actor {
    Array<Sprite> items;
    Sprite currentItem;

    Animation<Sprite> timeline;
    float elapsed = 0f;

    private GameView.Callback onFinished;

    private boolean finishedFlag = false;

    Sprite markerItem;
    private boolean callbackFired = false;

    public TimedSequence(Array<Sprite> frames, float duration, int loops) {
        super();

        items = frames;

        // Needs at least one frame; the marker is the last frame before the tail is appended.
        markerItem = items.get(items.size - 1);

        //Reverse back animations and repeat
        Array<Sprite> reversed = new Array<>(7);
        // With 10 frames the tail is 8, 7, 8, 9; with fewer than 9 frames it is empty.
        for(int k=items.size-2;k>=7;k--)
            reversed.add(items.get(k));
        for(int k=8;k<items.size;k++)
            reversed.add(items.get(k));

        while (loops > 0) {
            // items is the frames array itself, so the animation built below includes the appended
            // tails: 10 frames with loops 2 give 18.
            items.addAll(reversed);

            loops--;
        }

        // load items
        if (items.size > 0) {
            // Each frame lasts duration seconds, so 18 frames at 0.05 s play for 0.9 s.
            timeline = new Animation<>(duration, frames, Animation.PlayMode.NORMAL);

            currentItem = timeline.getKeyFrame(0f);
            // Setting the size only after items is assigned matters, as sizeChanged resizes every
            // frame.
            super.setSize(currentItem.getWidth(), currentItem.getHeight());
        }
    }

    public void setOnFinished(GameView.Callback action) {
        onFinished = action;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        for (Sprite item: items) {
            item.setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

        for (Sprite item: items) {
            item.setPosition(getX(), getY());
        }
    }

    @Override
    public void rotateBy(float degrees) {
        // Actor.rotateBy and scaleBy change the fields directly, so these overrides are needed to
        // reach the frames.
        super.rotateBy(degrees);

        for (Sprite item: items) {
            item.setRotation(getRotation());
        }
    }

    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);

        for (Sprite item: items) {
            item.setScale(getScaleX(), getScaleY());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;
        // A negative elapsed keeps the sequence frozen and undrawn until it counts past zero.
        if (elapsed < 0) return;

        currentItem = timeline.getKeyFrame(elapsed);

        // finishedFlag lets the callback fire once per visit to the marker frame; it re-arms when
        // another frame shows, so the marker at the end of each tail fires it again.
        if (markerItem.equals(currentItem)) {
            if (!finishedFlag) {
                if (onFinished != null)
                    onFinished.run();

                finishedFlag = true;
            }
        }else
            finishedFlag = false;

        // callbackFired makes the fade-and-remove start only once, even though act keeps running
        // during the fade.
        if(timeline.getPlayMode() == Animation.PlayMode.NORMAL && timeline.isAnimationFinished(elapsed) && !callbackFired) {
            callbackFired = true;

            RunnableAction finished = Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });

            addAction(Actions.sequence(Actions.alpha(0, 0.2f), finished));
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);

        for (Sprite item: items) {
            item.setOrigin(originX, originY);
        }
    }

    @Override
    public void setOrigin(int align) {
        super.setOrigin(align);

        // Every frame is centred, whatever align value is passed.
        for (Sprite item: items) {
            item.setOriginCenter();
        }
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (elapsed < 0) return;

        if (currentItem != null) {
            // Copying the actor colour lets the alpha fade reach the frame.
            currentItem.setColor(getColor());
            currentItem.draw(batch);
        }
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);

        for (Sprite item: items) {
            item.setRotation(getRotation());
        }
    }

    @Override
    public void setScaleX(float scaleX) {
        setScale(scaleX, getScaleY());
    }

    @Override
    public void setScaleY(float scaleY) {
        setScale(getScaleX(), scaleY);
    }

    /**
     * Uniform scale is routed through setScale(float, float) so the frames pick up the change.
     */
    @Override
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);

        for (Sprite item: items) {
            item.setScale(getScaleX(), getScaleY());
        }
    }

}

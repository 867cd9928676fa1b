/*
 * Grows or shrinks the actor's scale by x and y over the duration, adding each frame's share of
 * the amounts, since the relative base class passes only the percent change since the last update.
 */
package app.actions;

import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

/** Scales the actor by a relative amount. */
public class ScaleByAction extends RelativeTemporalAction {
    private float x, y;

    @Override
    protected void updateRelative (float percent) {
        actor.scaleBy(x * percent, y * percent);
    }

    public void setAmounts (float x, float y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Turns the actor by amount over the action's duration; the relative base class hands
 * updateRelative the percent gained since the last frame, so the rotateBy slices add up to amount.
 */
package app.actions;

import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

/** Rotates the actor by a relative amount. */
public class RotateByAction extends RelativeTemporalAction {
    private float amount;

    @Override
    protected void updateRelative (float percent) {
        actor.rotateBy(amount * percent);
    }

    public void setAmount (float amount) {
        this.amount = amount;
    }
}

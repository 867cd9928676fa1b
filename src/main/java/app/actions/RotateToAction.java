/*
 * Interpolates the actor's rotation from the value read in begin to endValue, either linearly or
 * along the shorter arc.
 */
package app.actions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Changes the actor's rotation from its start value to an end value. */
public class RotateToAction extends TemporalAction {
    private float startValue, endValue;

    private boolean useShortestDirection = false;

    @Override
    protected void begin () {
        startValue = actor.getRotation();
    }

    @Override
    protected void update (float percent) {
        float value;
        // Ends of the range snap to the exact stored values, so the last frame lands on endValue
        // without float rounding.
        if (percent == 0)
            value = startValue;
        else if (percent == 1)
            value = endValue;
        else {
            if (!useShortestDirection) {
                value = startValue + (endValue - startValue) * percent;
            } else {
                // lerpAngleDeg takes the shorter way round: from 350 to 10 it passes through 0
                // instead of turning back 340 degrees.
                value = MathUtils.lerpAngleDeg(startValue, endValue, percent);
            }
        }
        actor.setRotation(value);
    }

    public void setEndValue (float value) {
        endValue = value;
    }
}

/*
 * Interpolates the actor's scale linearly from the values read in begin to the end set by setEnd.
 */
package app.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Changes the actor's scale from its start value to an end value. */
public class ScaleToAction extends TemporalAction {
    private float startX, startY, endX, endY;

    @Override
    protected void begin () {
        startX = actor.getScaleX();
        startY = actor.getScaleY();
    }

    @Override
    protected void update (float percent) {
        float x, y;
        // Exact ends avoid float drift on the first and last frames.
        if (percent == 0) {
            x = startX;
            y = startY;
        } else if (percent == 1) {
            x = endX;
            y = endY;
        } else {
            // Example: start 1, end 2, percent 0.25 gives 1 + 1 × 0.25 = 1.25 on that axis.
            x = startX + (endX - startX) * percent;
            y = startY + (endY - startY) * percent;
        }
        actor.setScale(x, y);
    }

    public void setEnd (float x, float y) {
        endX = x;
        endY = y;
    }
}

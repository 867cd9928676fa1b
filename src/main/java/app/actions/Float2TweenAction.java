package app.actions;

/** Scales the actor by a relative amount. */
public class Float2TweenAction extends ValueAction {
    private float x, y;

    @Override
    protected void apply (float percent) {
        // x 2 and y 1 at percent 0.5 scale by 1 and 0.5.
        actor.scaleBy(x * percent, y * percent);
    }

    public void setAmounts (float x, float y) {
        this.x = x;
        this.y = y;
    }
}

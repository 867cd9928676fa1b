package app.actions;

/** Rotates the actor by a relative amount. */
public class FloatTweenAction extends ValueAction {
    private float amount;

    @Override
    protected void apply (float percent) {
        // amount 90 with percent 0.5 rotates by 45.
        actor.rotateBy(amount * percent);
    }

    public void setAmount (float amount) {
        this.amount = amount;
    }
}

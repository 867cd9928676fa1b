/*
 * Acts the wrapped action and restarts it each time it finishes, counting completions until they
 * equal repeatCount. A repeatCount of zero finishes before acting at all, and a negative one never
 * counts, so it repeats until removed.
 */
package app.actions;

/** Repeats another action a number of times or forever. */
public class RepeatAction extends com.badlogic.gdx.scenes.scene2d.actions.DelegateAction {
    private int repeatCount;
    private int completedCount;
    private boolean forever;

    @Override
    public void restart () {
        super.restart();
        completedCount = 0;
        forever = false;
    }

    @Override
    protected boolean delegate (float delta) {
        if (completedCount == repeatCount) return true;

        if (action.act(delta)) {
            if (forever) return true;
            // With repeatCount 2, the first finish makes the count 1 and restarts; the second
            // makes it 2 and ends.
            if (repeatCount > 0) completedCount++;
            if (completedCount == repeatCount) return true;
            if (action != null) action.restart();
        }
        return false;
    }

    public void setRepeatCount (int repeatCount) {
        this.repeatCount = repeatCount;
    }
}

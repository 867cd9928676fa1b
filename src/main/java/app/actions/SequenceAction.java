package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Pool;

/** Executes actions one at a time, in order. */
public class SequenceAction extends ParallelAction {
    private int index;

    public SequenceAction () {
    }

    public SequenceAction (Action action1, Action action2, Action action3) {
        addAction(action1);
        addAction(action2);
        addAction(action3);
    }

    @Override
    public boolean act (float delta) {
        // An empty sequence, or one already past its end, completes at once.
        if (index >= getActions().size) return true;
        Pool pool = getPool();
        setPool(null); // Ensure this action can't be returned to the pool while executing.
        try {
            // A running child keeps the sequence on its current index.
            if (!getActions().get(index).act(delta)) return false;
            if (target == null) return true; // This action was removed.
            // Each finished child uses up one call, so the next child starts on the following act.
            return ++index >= getActions().size;
        } finally {
            setPool(pool);
        }
    }

    @Override
    public void restart () {
        super.restart();
        index = 0;
    }
}

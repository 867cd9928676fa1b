package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Removes an action from the actor. */
public class DelegateAction extends Action {
    private Action target;

    /**
     * Finishes on the first call, right after removing target from the actor.
     */
    @Override
    public boolean act (float delta) {
        actor.removeAction(target);
        return true;
    }

    @Override
    public void reset () {
        super.reset();
        target = null;
    }
}

package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Removes an action from the actor. */
public class RemoveActionAction extends Action {
    /**
     * The action to take off the actor; reset() clears it, so a reused instance keeps no old
     * reference.
     */
    private Action action;

    /**
     * Finishes on the first call, right after removing action from the actor.
     */
    @Override
    public boolean act (float delta) {
        actor.removeAction(action);
        return true;
    }

    @Override
    public void reset () {
        super.reset();
        action = null;
    }
}

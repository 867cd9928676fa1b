/*
 * Removes the actor from its parent once per run, reporting finished on every call; restart clears
 * the flag so reuse removes again.
 */
package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Removes the actor once. */
public class RemoveActorAction extends Action {
    private boolean removed;

    @Override
    public boolean act (float delta) {
        if (!removed) {
            removed = true;
            actor.remove();
        }
        return true;
    }

    @Override
    public void restart () {
        removed = false;
    }
}

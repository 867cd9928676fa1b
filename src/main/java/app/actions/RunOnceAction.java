package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Removes the actor once. */
public class RunOnceAction extends Action {
    private boolean started;

    @Override
    public boolean act (float delta) {
        // The flag stops later calls from removing the actor again until restart clears it.
        if (!started) {
            started = true;
            actor.remove();
        }
        return true;
    }

    @Override
    public void restart () {
        started = false;
    }
}

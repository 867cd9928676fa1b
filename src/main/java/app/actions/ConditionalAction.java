package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/** Removes a listener from the actor, either as a capture listener or as a plain one. */
public class ConditionalAction extends Action {
    private EventListener target;
    private boolean useAlternate;

    @Override
    public boolean act (float delta) {
        // The flag chooses between the capture-listener list and the plain one, and the action
        // finishes in a single call.
        if (useAlternate)
            actor.removeCaptureListener(target);
        else
            actor.removeListener(target);
        return true;
    }

    @Override
    public void reset () {
        super.reset();
        target = null;
    }
}

package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/** Removes a listener from the actor, either as a capture listener or as a plain one. */
public class RemoveListenerAction extends Action {
    private EventListener listener;
    private boolean capture;

    @Override
    public boolean act (float delta) {
        // The flag chooses between the capture-listener list and the plain one, and the action
        // finishes in a single call.
        if (capture)
            actor.removeCaptureListener(listener);
        else
            actor.removeListener(listener);
        return true;
    }

    /**
     * Drops the listener reference after super.reset(), so a reused action keeps nothing from its
     * previous target.
     */
    @Override
    public void reset () {
        super.reset();
        listener = null;
    }
}

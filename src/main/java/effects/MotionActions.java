package effects;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class MotionActions {
    /**
     * Moves the actor to (x, y). The travel time is taken from the distance when the move starts:
     * 0.3 s per 100 units, at least 0.085 s.
     */
    public static Action flyTo(float x, float y) {
        MoveToAction action = new MoveToAction() {
            @Override
            protected void begin() {
                super.begin();
                float dx = getX() - getActor().getX();
                float dy = getY() - getActor().getY();
                // For example, a 200-unit move takes 0.6 s. Any move under about 28 units takes
                // the 0.085 s floor.
                setDuration(Math.max((float) Math.sqrt(dx * dx + dy * dy) * 0.3f / 100.0f, 0.085f));
            }
        };
        action.setPosition(x, y);
        return action;
    }
}

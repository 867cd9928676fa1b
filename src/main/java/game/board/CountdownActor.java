/*
 * Removes itself from its parent once the deltas passed to act use up its lifetime, 0.2 seconds by
 * default or the constructor's value.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class CountdownActor extends Actor {
    private float remaining = 0.2f;

    public CountdownActor() {
        super();
    }

    public CountdownActor(float seconds) {
        super();
        remaining = seconds;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        remaining -= delta;
        if (remaining <= 0)
            remove();
    }
}

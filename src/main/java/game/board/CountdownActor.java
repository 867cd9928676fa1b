package game.board;

/**
 * Removes itself after the given seconds, 0.2 s by default; a value of zero or less removes it on
 * the first tick.
 */
public class CountdownActor extends k6.f_2 {
    private float remaining = 0.2f;

    public CountdownActor() {
        super();
    }

    public CountdownActor(float seconds) {
        super();
        remaining = seconds;
    }

    @Override
    public void i(float delta) {
        super.i(delta);

        remaining -= delta;
        if (remaining <= 0)
            b0();
    }
}

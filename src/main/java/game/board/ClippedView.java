package game.board;

/**
 * Flushes before and after drawing so the clip area covers only this group's children.
 */
public class ClippedView extends k6.j_2 {

    @Override
    public void r(t5.b_2 batch, float parentAlpha) {
        batch.flush();

        // Children are drawn only when the clip area could be applied
        if(p(K(), M(), J(), y())) {

            super.r(batch, parentAlpha);
            batch.flush();
            // Clip state is popped only when it was pushed.
            q();
        }
    }
}

package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Flushes before and after drawing so the clip area covers only this group's children.
 */
public class ClippedView extends Group {

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.flush();

        // Children are drawn only when the clip area could be applied
        if(clipBegin(getX(), getY(), getWidth(), getHeight())) {

            super.draw(batch, parentAlpha);
            batch.flush();
            // Clip state is popped only when it was pushed.
            clipEnd();
        }
    }
}

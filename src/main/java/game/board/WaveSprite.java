/*
 * Scrolls a texture endlessly inside a ClippedView one tile wide, using two copies in an inner
 * group that keeps sliding left by one width over the given time.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;


public class WaveSprite extends ClippedView {

    public WaveSprite(TextureRegion region, float time, float width, float height) {
        initView(region, time, width, height);
    }

    private void initView(TextureRegion region, float time, final float width, final float height) {
        Group wave = new Group();
        addActor(wave);
        wave.addActor(new TextureImage(region, width, height));
        TextureImage extra = new TextureImage(region, width, height);
        // The second copy starts one width to the right, so at the end of the slide it sits where
        // the first began and the jump back to 0 shows the same picture.
        extra.setPosition(width, 0);
        wave.addActor(extra);
        wave.setSize(width*2f, height*2f);
        setSize(width, height);
        // two copies side by side scroll left by one width, then jump back, forever
        wave.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-width, 0, time),
                Actions.moveTo(0, 0))));
    }
}

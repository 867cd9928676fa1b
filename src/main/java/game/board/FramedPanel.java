/*
 * Builds a panel of a given size from three regions. The bottom region sits at y 0, the top region
 * at the top edge, and a tiled background fills the gap between them. For example, height 400 with
 * a 60-high top and a 40-high bottom gives a 300-high middle at y 40 and the top at y 340.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class FramedPanel extends Group {

    public FramedPanel(TextureRegion topRegion, TextureRegion backgroundRegion, TextureRegion bottomRegion, float width, float height) {
        Actor backgroundActor = new TiledBackground(backgroundRegion, width, height - topRegion.getRegionHeight() - bottomRegion.getRegionHeight());
        backgroundActor.setPosition(0, bottomRegion.getRegionHeight());
        addActor(backgroundActor);

        addActor(new TexturedSprite(bottomRegion));

        TexturedSprite topRegionSprite = new TexturedSprite(topRegion);
        topRegionSprite.setPosition(0, height - topRegion.getRegionHeight());
        addActor(topRegionSprite);

        setSize(width, height);
    }
}

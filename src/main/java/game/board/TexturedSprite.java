/*
 * An Actor that draws one TextureRegion at its position, size, origin and rotation, tinted by its
 * color; a null region gives a 0 by 0 actor that draws nothing.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TexturedSprite extends Actor {
    protected TextureRegion texture;

    public TexturedSprite(TextureRegion region) {
        float w = 0;
        float h = 0;
        if (region != null) {
            w = region.getRegionWidth();
            h = region.getRegionHeight();
        }
        setTextureAndSize(region, w, h);
    }

    public void setTextureAndSize(TextureRegion texture, float w, float h) {
        this.texture = texture;
        super.setSize(w, h);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // alpha is capped by the value passed in
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha : getColor().a);
        if (texture != null) {
            // Scale is passed as 1, so setScale does not change what is drawn.
            batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1f, 1f, getRotation());
        }
    }

    public TexturedSprite(TextureRegion region, float w, float h) {
        setTextureAndSize(region, w, h);
    }
}

/*
 * Fills an area by repeating one texture region as a grid of sprites. The count in each direction
 * is rounded up so the grid covers the whole area, and draw clips the part that spills past the
 * bounds.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledBackground extends Group {

    public TiledBackground(TextureRegion textureRegion, float width, float height) {
        float tileWidth = textureRegion.getRegionWidth();
        float tileHeight = textureRegion.getRegionHeight();

        int xTileCount = (int) (width / tileWidth);
        // This makes the count a ceiling. For example, width 100 with 32-wide tiles gives 3, then
        // 3 × 32 = 96 < 100, so 4 tiles covering 128.
        if (xTileCount * tileWidth < width) {
            xTileCount ++;
        }
        int yTileCount = (int) (height / tileHeight);
        if (yTileCount * tileHeight < height) {
            yTileCount ++;
        }

        for (int y = 0; y < yTileCount; y++) {
            for (int x = 0; x < xTileCount; x++) {
                TexturedSprite texturedSprite = new TexturedSprite(textureRegion);
                texturedSprite.setPosition(x * tileWidth, y * tileHeight);
                addActor(texturedSprite);
            }
        }
        setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushing before the scissor starts keeps earlier sprites from being clipped. The second
        // flush makes the tiles draw while the scissor is still active.
        batch.flush();
        boolean renderingAllowed = clipBegin(getX(), getY(), getWidth(), getHeight());
        // If clipBegin reports an empty clip area, nothing is drawn and clipEnd is not needed.
        if (renderingAllowed) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}

/*
 * An image that remembers the texture region it draws and can swap it.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureImage extends Image {
    protected TextureRegion region;

    public TextureImage(TextureRegion region) {

        applyRegion(region);
    }

    public TextureRegion getRegion() {
        return region;
    }

    /**
     * Swapping keeps the current size; a null region is stored but the old drawable stays.
     */
    public void setRegion(TextureRegion newregion) {
        region = newregion;
        if (region != null) {
            super.setDrawable(new TextureRegionDrawable(region));
        }

    }

    /**
     * Sizes the image to the region's pixel size and centres its origin; a null region is stored
     * without changing the drawable or the size.
     */
    public void applyRegion(TextureRegion region) {
        this.region = region;
        if (region != null) {
            super.setDrawable(new TextureRegionDrawable(region));
            setSize(region.getRegionWidth(), region.getRegionHeight());
            setOrigin(1);
        }
    }

    /**
     * Like applyRegion, but with the given width and height.
     */
    public void applyRegionSized(TextureRegion region, float width, float height) {
        this.region = region;
        if (region != null) {
            super.setDrawable(new TextureRegionDrawable(region));
            setSize(width, height);
            setOrigin(1);
        }
    }

    public TextureImage(TextureRegion region, float width, float height) {
        applyRegionSized(region, width, height);
    }
}

package game.board;

import k6.f_2;
import t5.b_2;
import t5.r_2;

/**
 * Sprite that draws one texture region at the actor's position, size and rotation.
 */
public class TexturedSprite extends f_2 {
    protected r_2 texture;

    public TexturedSprite(r_2 region) {
        float w = 0;
        float h = 0;
        if (region != null) {
            w = region.c();
            h = region.b();
        }
        // With a null region the size is 0 by 0 and nothing is drawn.
        setTextureAndSize(region, w, h);
    }

    public void setTextureAndSize(r_2 texture, float w, float h) {
        this.texture = texture;
        super.v0(w, h);
    }

    @Override
    public void r(b_2 batch, float dt) {
        // alpha is capped by the value passed in
        batch.K(w().a, w().b, w().c, w().d > dt ? dt : w().d);
        if (texture != null) {
            batch.r(texture, K(), M(), A(), B(), J(), y(), 1f, 1f, D());
        }
    }

    public TexturedSprite(r_2 region, float w, float h) {
        setTextureAndSize(region, w, h);
    }
}

package game.board;

import k6.j_2;
import l6.b0_2;
import t5.r_2;

/**
 * Clipped view that shows a texture scrolling sideways in an endless loop, sized to one copy of
 * the texture.
 */
public class WaveSprite extends ClippedView {

    public WaveSprite(r_2 region, float time, float width, float height) {
        initView(region, time, width, height);
    }

    private void initView(r_2 region, float time, final float width, final float height) {
        j_2 wave = new j_2();
        K0(wave);
        wave.K0(new TextureImage(region, width, height));
        TextureImage extra = new TextureImage(region, width, height);
        extra.q0(width, 0);
        wave.K0(extra);
        // The inner group is two widths wide so the second copy fills the gap while the first
        // slides out.
        wave.v0(width*2f, height*2f);
        v0(width, height);
        // two copies side by side scroll left by one width, then jump back, forever
        wave.j(b0_2.g(b0_2.D(b0_2.h(-width, 0, time),
                b0_2.j(0, 0))));
    }
}

package game.board;

import java.util.ArrayList;
import java.util.List;

import game.assets.Assets;
import app.thunder.AnimatedEffect;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.a_2;
import t5.r_2;

/**
 * Pyramid with seven marks that are revealed one per call, followed by a looping light.
 */
public class PyramidBoard extends j_2 {
    int animIndex = 0;
    TextureImage pyramidBase;
    private List<ClippedView> slots;

    public PyramidBoard() {
        r_2 region = Assets.getGameAtlas().l("big_pyramid_bg");
        pyramidBase = new TextureImage(region, region.c() * 0.7777778f, region.b() * 0.7777778f);
        pyramidBase.q0((140-pyramidBase.J())/2f, 0);
        K0(pyramidBase);
        // Slot order sets reveal order, so slot 1 is revealed first and slot 7 last.
        slots = new ArrayList<>(7);
        final int delta = -3;
        addSlot(1,11, delta);
        addSlot(2,72, delta);
        addSlot(3,120, delta);
        addSlot(4,41, 56);
        addSlot(5,97, 56);
        addSlot(6,62, 89);
        addSlot(7,69, 143);
        v0(140,140);
    }

    private void addSlot(int ind, float x, float y) {
        ClippedView slot = new ClippedView();
        // Slots start at zero size, so the clipping hides the mark until revealNext grows the
        // slot.
        slot.v0(0,0);
        final float offset_x = -5f;
        final float offset_y = 2f;
        slot.q0(x * 0.7777778f + offset_x, y*0.7777778f + pyramidBase.M() + offset_y);
        K0(slot);
        r_2 markRegion = Assets.getGameAtlas().l("big_pyramid" + ind);
        slot.K0(new TextureImage(markRegion, markRegion.c() * 0.7777778f, markRegion.b() * 0.7777778f));
        slots.add(slot);
    }

    /**
     * Extra calls after all seven slots do nothing.
     */
    public void revealNext() {
        if (animIndex < slots.size()) {
            ClippedView slot = slots.get(animIndex);
            final f_2 mark = (f_2) slot.X0().get(0);
            // Grows the slot to its mark's full size over one second.
            slot.j(b0_2.D(b0_2.J(mark.J(), mark.y(), 1.0f),b0_2.v(new Runnable() {
                @Override
                public void run() {
                    // The index is already incremented when this runs, so only the last slot's
                    // callback adds the light. Its own increment keeps the light from being added
                    // twice.
                    if (animIndex == slots.size()){
                        // Removes the base image before the light goes in at the bottom of the
                        // draw order.
                        pyramidBase.b0();
                        AnimatedEffect light = new AnimatedEffect(Assets.getEffectsAtlas().k("light_yellow"), 0.11f);
                        light.setPlayMode(a_2.b_2.LOOP_PINGPONG);
                        light.n0(light.J()/2f, 0f);
                        light.t0(1.2444445f);
                        light.q0((140 - light.J())/2f, 5);
                        M0(0, light);
                        animIndex++;
                    }
                }
            })));
            animIndex++;
        }
    }
}

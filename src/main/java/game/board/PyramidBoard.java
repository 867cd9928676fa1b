/*
 * Builds a pyramid piece from seven marks, each inside a ClippedView slot that starts at zero size
 * over a centred base image. Every revealNext call grows the next slot to its mark's size over one
 * second; once all seven have started, the first grow to finish removes the base and adds a
 * looping yellow light behind everything.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import game.scene.Assets;
import app.thunder.AnimatedEffect;

public class PyramidBoard extends Group {
    /**
     * Counts reveals started; it becomes 8 after the light is added, which stops later calls and
     * callbacks from adding another.
     */
    int animIndex = 0;
    TextureImage pyramidBase;
    private List<ClippedView> slots;

    public PyramidBoard() {
        TextureRegion region = Assets.getMainIconPak().findRegion("big_pyramid_bg");
        pyramidBase = new TextureImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        pyramidBase.setPosition((140-pyramidBase.getWidth())/2f, 0);
        addActor(pyramidBase);
        slots = new ArrayList<>(7);
        final int delta = -3;
        addSlot(1,11, delta);
        addSlot(2,72, delta);
        addSlot(3,120, delta);
        addSlot(4,41, 56);
        addSlot(5,97, 56);
        addSlot(6,62, 89);
        addSlot(7,69, 143);
        setSize(140,140);
    }

    private void addSlot(int ind, float x, float y) {
        ClippedView slot = new ClippedView();
        slot.setSize(0,0);
        final float offset_x = -5f;
        final float offset_y = 2f;
        // Mark coordinates are scaled, then nudged by -5 and +2: slot 7 at (69, 143) lands near
        // (48.7, 113.2).
        slot.setPosition(x * 0.7777778f + offset_x, y*0.7777778f + pyramidBase.getY() + offset_y);
        addActor(slot);
        TextureRegion markRegion = Assets.getMainIconPak().findRegion("big_pyramid" + ind);
        slot.addActor(new TextureImage(markRegion, markRegion.getRegionWidth() * 0.7777778f, markRegion.getRegionHeight() * 0.7777778f));
        slots.add(slot);
    }

    public void revealNext() {
        if (animIndex < slots.size()) {
            ClippedView slot = slots.get(animIndex);
            final Actor mark = slot.getChildren().get(0);
            // animIndex is read when the grow finishes, not when it was queued, so the check sees
            // every call made in between.
            slot.addAction(Actions.sequence(Actions.sizeTo(mark.getWidth(), mark.getHeight(), 1.0f),Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (animIndex == slots.size()){
                        pyramidBase.remove();
                        AnimatedEffect light = new AnimatedEffect(Assets.getMainEffectPak().createSprites("light_yellow"), 0.11f);
                        light.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                        light.setOrigin(light.getWidth()/2f, 0f);
                        // Origin at bottom centre keeps the scaled light standing on the same base
                        // line.
                        light.setScale(1.2444445f);
                        light.setPosition((140 - light.getWidth())/2f, 5);
                        // Index 0 puts the light under the slots in draw order.
                        addActorAt(0, light);
                        animIndex++;
                    }
                }
            })));
            animIndex++;
        }
    }
}
